/*
 * Marker interface for Item and its Builder; declares no members.
 */
package app.cache.proto;

public interface ItemOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
