/*
 * Marker interface for RecordBatch and its Builder; declares no members.
 */
package app.cache.proto;

public interface RecordBatchOrBuilder extends com.google.protobuf.MessageLiteOrBuilder {
}
