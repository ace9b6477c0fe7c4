/*
 * Marker interface for Attribute and its Builder; declares no members.
 */
package app.cache.proto;

public interface AttributeOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
