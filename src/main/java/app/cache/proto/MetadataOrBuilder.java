/*
 * Marker interface for Metadata and its Builder; declares no members.
 */
package app.cache.proto;

public interface MetadataOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
