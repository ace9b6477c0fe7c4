/*
 * Adds no members; VideoInfo2 and its Builder both implement it.
 */
package app.proto.video;

import com.google.protobuf.MessageLiteOrBuilder;

public interface VideoInfoOrBuilder extends
        MessageLiteOrBuilder {
}
