/*
 * Marker interface for Section and its Builder; declares no members.
 */
package app.cache.proto;

public interface SectionOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
