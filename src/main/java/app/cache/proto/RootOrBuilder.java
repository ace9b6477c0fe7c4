/*
 * Marker interface for Root and its Builder; declares no members.
 */
package app.cache.proto;

public interface RootOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
