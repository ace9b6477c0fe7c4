/*
 * Adds no members; TextItem and its Builder both implement it.
 */
package app.proto.video;

import com.google.protobuf.MessageLiteOrBuilder;

public interface TextItemOrBuilder extends
        MessageLiteOrBuilder {
}
