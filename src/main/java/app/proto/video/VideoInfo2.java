/*
 * A protobuf-lite message describing one video: twelve scalar fields numbered 1 to 12 plus a
 * repeated TextItem list as field 13, all encoded and decoded by hand over the wire format.
 * writeTo and getSerializedSize walk the fields in the same order and skip the same default
 * values, so the memoized size matches the emitted bytes. Parsing runs through the
 * MERGE_FROM_STREAM case of dynamicMethod, which hands each field-13 entry to TextItem's parser.
 * The frozen DEFAULT_INSTANCE from the static block seeds each Builder and the lazily built shared
 * PARSER.
 */
package app.proto.video;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;

public final class VideoInfo2 extends
        GeneratedMessageLite<VideoInfo2, VideoInfo2.Builder> implements
        VideoInfoOrBuilder {
    public static final VideoInfo2 DEFAULT_INSTANCE;
    public static volatile Parser<VideoInfo2> PARSER;
    public int bitField0_;
    public String id_ = "";
    public String url_ = "";
    public long length_;
    public String title_ = "";
    public long fileSize_;
    public long timestamp_;
    public String codec_ = "";
    public String quality_ = "";
    public String hash_ = "";
    public String remark_ = "";
    public String coverUrl_ = "";
    public int status_;
    /**
     * Starts as the shared empty immutable list; MERGE_FROM_STREAM copies it into a modifiable
     * list before the first add, and MAKE_IMMUTABLE freezes whatever list is held.
     */
    public Internal.ProtobufList<TextItem> items_ = emptyProtobufList();

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        // Fields go out in ascending number order and each default (empty string or 0) is left
        // out, so an all-default message writes only its unknown fields.
        if (!id_.isEmpty()) output.writeString(1, id_);
        if (!url_.isEmpty()) output.writeString(2, url_);
        // int64 is written as a varint: a value from 0 to 127 takes 1 byte after the tag, while
        // any negative value takes the full 10 bytes.
        if (length_ != 0) output.writeInt64(3, length_);
        if (!title_.isEmpty()) output.writeString(4, title_);
        if (fileSize_ != 0) output.writeInt64(5, fileSize_);
        if (timestamp_ != 0) output.writeInt64(6, timestamp_);
        if (!codec_.isEmpty()) output.writeString(7, codec_);
        if (!quality_.isEmpty()) output.writeString(8, quality_);
        if (!hash_.isEmpty()) output.writeString(9, hash_);
        if (!remark_.isEmpty()) output.writeString(10, remark_);
        if (!coverUrl_.isEmpty()) output.writeString(11, coverUrl_);
        if (status_ != 0) output.writeInt32(12, status_);
        // Each item becomes its own length-delimited field-13 entry; an empty list writes nothing.
        for (int i = 0; i < items_.size(); i++) output.writeMessage(13, items_.get(i));
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // Cached in memoizedSerializedSize after the first call (-1 means not yet computed), so
        // fields must not change once the size has been taken.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        // Example: id_ = "v1" costs 1 tag byte + 1 length byte + 2 bytes = 4.
        if (!id_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(1, id_);
        if (!url_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(2, url_);
        if (length_ != 0) size += com.google.protobuf.CodedOutputStream.computeInt64Size(3, length_);
        if (!title_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(4, title_);
        if (fileSize_ != 0) size += com.google.protobuf.CodedOutputStream.computeInt64Size(5, fileSize_);
        if (timestamp_ != 0) size += com.google.protobuf.CodedOutputStream.computeInt64Size(6, timestamp_);
        if (!codec_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(7, codec_);
        if (!quality_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(8, quality_);
        if (!hash_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(9, hash_);
        if (!remark_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(10, remark_);
        if (!coverUrl_.isEmpty()) size += com.google.protobuf.CodedOutputStream.computeStringSize(11, coverUrl_);
        if (status_ != 0) size += com.google.protobuf.CodedOutputStream.computeInt32Size(12, status_);
        // computeMessageSize counts the tag, the length prefix and the item's own
        // getSerializedSize, matching what writeMessage emits.
        for (int i = 0; i < items_.size(); i++) size += com.google.protobuf.CodedOutputStream.computeMessageSize(13, items_.get(i));
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<VideoInfo2, Builder> implements
            VideoInfoOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
    }

    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                // Only the list needs freezing; every other field is a String or a primitive.
                items_.makeImmutable();
                return null;
            }
            case NEW_MUTABLE_INSTANCE: {
                return new VideoInfo2();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor = (Visitor) arg0;
                VideoInfo2 other = (VideoInfo2) arg1;
                // Each scalar's presence flag is the same non-default test writeTo uses (non-empty
                // or non-zero), so the visitor treats defaults as unset.
                id_ = visitor.visitString(!id_.isEmpty(), id_,
                        !other.id_.isEmpty(), other.id_);
                url_ = visitor.visitString(!url_.isEmpty(), url_,
                        !other.url_.isEmpty(), other.url_);
                length_ = visitor.visitLong(length_ != 0, length_,
                        other.length_ != 0, other.length_);
                title_ = visitor.visitString(!title_.isEmpty(), title_,
                        !other.title_.isEmpty(), other.title_);
                fileSize_ = visitor.visitLong(fileSize_ != 0, fileSize_,
                        other.fileSize_ != 0, other.fileSize_);
                timestamp_ = visitor.visitLong(timestamp_ != 0, timestamp_,
                        other.timestamp_ != 0, other.timestamp_);
                codec_ = visitor.visitString(!codec_.isEmpty(), codec_,
                        !other.codec_.isEmpty(), other.codec_);
                quality_ = visitor.visitString(!quality_.isEmpty(), quality_,
                        !other.quality_.isEmpty(), other.quality_);
                hash_ = visitor.visitString(!hash_.isEmpty(), hash_,
                        !other.hash_.isEmpty(), other.hash_);
                remark_ = visitor.visitString(!remark_.isEmpty(), remark_,
                        !other.remark_.isEmpty(), other.remark_);
                coverUrl_ = visitor.visitString(!coverUrl_.isEmpty(), coverUrl_,
                        !other.coverUrl_.isEmpty(), other.coverUrl_);
                status_ = visitor.visitInt(status_ != 0, status_,
                        other.status_ != 0, other.status_);
                items_ = visitor.visitList(items_, other.items_);
                // Bits are ORed in only when merging; other visitors leave bitField0_ as it was.
                if (visitor == MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        // Tags are (field << 3) | wireType: 10, 18, 34, 58, 66, 74, 82 and 90 are
                        // fields 1, 2, 4 and 7 to 11 as length-delimited strings; 24, 40, 48 and
                        // 96 are varints for fields 3, 5, 6 and 12; 106 is field 13 as an embedded
                        // message; 0 means end of input.
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            default: {
                                // Unknown tags are skipped; skipField returns false at an
                                // end-group tag, which ends the loop there.
                                if (!input.skipField(tag)) {
                                    done = true;
                                }
                                break;
                            }
                            case 10: {
                                String s = input.readString();

                                // Scalar fields are overwritten when repeated, so the last value
                                // in the stream wins.
                                id_ = s;
                                break;
                            }
                            case 18: {
                                String s = input.readString();

                                url_ = s;
                                break;
                            }
                            case 24: {

                                length_ = input.readInt64();
                                break;
                            }
                            case 34: {
                                String s = input.readString();

                                title_ = s;
                                break;
                            }
                            case 40: {

                                fileSize_ = input.readInt64();
                                break;
                            }
                            case 48: {

                                timestamp_ = input.readInt64();
                                break;
                            }
                            case 58: {
                                String s = input.readString();

                                codec_ = s;
                                break;
                            }
                            case 66: {
                                String s = input.readString();

                                quality_ = s;
                                break;
                            }
                            case 74: {
                                String s = input.readString();

                                hash_ = s;
                                break;
                            }
                            case 82: {
                                String s = input.readString();

                                remark_ = s;
                                break;
                            }
                            case 90: {
                                String s = input.readString();

                                coverUrl_ = s;
                                break;
                            }
                            case 96: {

                                status_ = input.readInt32();
                                break;
                            }
                            case 106: {
                                // The default list is shared and immutable, so it is copied before
                                // the first add; later adds reuse the copy.
                                if (!items_.isModifiable()) {
                                    items_ =
                                            mutableCopy(items_);
                                }
                                // Each nested TextItem is parsed with TextItem's shared parser and
                                // the same extension registry, then appended in stream order.
                                items_.add(
                                        input.readMessage(
                                                TextItem.DEFAULT_INSTANCE.getParserForType(),
                                                extensionRegistry));
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse failures are
                        // wrapped in RuntimeException; a plain IOException is first recast as
                        // InvalidProtocolBufferException carrying its message.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()));
                    } finally {
                    }
                }
            }
            // MERGE_FROM_STREAM falls through to here after its loop, so a stream merge returns
            // DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // Double-checked locking on the volatile PARSER creates the parser once even when
                // threads race on the first call.
                if (PARSER == null) {
                    synchronized (VideoInfo2.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
        }
        // Reached for any MethodToInvoke not listed above.
        throw new UnsupportedOperationException();
    }

    static {
        // Runs at class load, before any Builder can exist, since the Builder constructor needs
        // this instance.
        DEFAULT_INSTANCE = new VideoInfo2();
        DEFAULT_INSTANCE.makeImmutable();
    }
}
