/*
 * Holds a protobuf-lite message with a repeated list of Section messages, an optional fixed64
 * timestamp and a repeated list of byte blobs. Only timestamp has a presence bit; the lists count
 * as present when they are non-empty. When parsing, each list starts as the shared immutable empty
 * list and is swapped for a mutable copy before its first add. Case 3 later freezes both lists.
 * writeTo and getSerializedSize walk the lists in order, and the static parser() gives callers the
 * same parser that case 7 builds.
 */
package app.cache.proto;


import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class RecordBatch extends
        GeneratedMessageLite<RecordBatch, RecordBatch.Builder> implements
        RecordBatchOrBuilder {
    /**
     * Created on demand in case 7. It is volatile so a non-null read also shows the fully built
     * parser.
     */
    public static volatile com.google.protobuf.Parser<RecordBatch> PARSER;
    public static final RecordBatch DEFAULT_INSTANCE = new RecordBatch();
    /**
     * Only bit 1 is used, and it marks timestamp. The two lists carry no presence bit.
     */
    public int bitField0_;
    public long timestamp;
    /**
     * Starts as the shared empty list, which cannot be changed. Parsing replaces it with a
     * modifiable copy before adding to it.
     */
    public com.google.protobuf.Internal.ProtobufList<Section> sections = emptyProtobufList();
    public com.google.protobuf.Internal.ProtobufList<ByteString> blobs = emptyProtobufList();

    static {
        // Freezing the default keeps its lists and timestamp fixed for every builder and parser
        // that starts from it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Dispatches on the ordinal of the requested operation.
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                RecordBatch other = (RecordBatch) arg1;
                // Lists are passed to the visitor without presence flags, since an empty list
                // already means absent.
                sections = visitor.visitList(sections, other.sections);
                timestamp = visitor.visitLong((bitField0_ & 1) == 1, timestamp, (other.bitField0_ & 1) == 1, other.timestamp);
                blobs = visitor.visitList(blobs, other.blobs);
                // Only a merge copies the timestamp bit from other.
                if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case 2: {
                com.google.protobuf.CodedInputStream input = (com.google.protobuf.CodedInputStream) arg0;
                com.google.protobuf.ExtensionRegistryLite registry = (com.google.protobuf.ExtensionRegistryLite) arg1;
                boolean done = false;
                // Reads tagged fields until tag 0 or a field that cannot be skipped.
                while (!done) {
                    try {
                        // 10 is field 1 length-delimited, 17 is field 2 fixed64 (2*8+1), 26 is
                        // field 3 length-delimited (3*8+2), and 0 ends the input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            // The first Section read finds the immutable empty list and copies it.
                            // Later Sections append to that copy directly.
                            if (!sections.isModifiable()) {
                                sections = GeneratedMessageLite.mutableCopy(sections);
                            }
                            // Each tag 10 adds one Section parsed with Section's own parser, so
                            // repeated tags build the list in wire order.
                            sections.add((Section) input.readMessage(Section.DEFAULT_INSTANCE.getParserForType(), registry));
                        } else if (tag == 17) {
                            bitField0_ |= 1;
                            timestamp = input.readFixed64();
                        } else if (tag == 26) {
                            if (!blobs.isModifiable()) {
                                blobs = GeneratedMessageLite.mutableCopy(blobs);
                            }
                            // Each tag 26 appends one blob, so three such tags produce a list of
                            // three entries.
                            blobs.add(input.readBytes());
                        } else if (!parseUnknownField(tag, input)) {
                            // Unrecognized tags go to unknownFields. A false return from
                            // parseUnknownField stops the loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // The I/O error is wrapped as InvalidProtocolBufferException, like the
                        // parse-error branch.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // Freezes both lists after parsing or building, so the finished message cannot be
                // changed through them.
                sections.makeImmutable();
                blobs.makeImmutable();
                return null;
            case 4:
                return new RecordBatch();
            case 5:
                return new Builder();
            case 6:
                break;
            case 7:
                if (PARSER == null) {
                    synchronized (RecordBatch.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // The stream-parse case and case 6 end here with the default instance.
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the parser that case 7 of dynamicMethod creates and keeps in PARSER.
     */
    public static com.google.protobuf.Parser<RecordBatch> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        // Each Section is written as tag 10, its length and its bytes. The length comes from that
        // Section's getSerializedSize.
        for (int i = 0; i < sections.size(); i++) output.writeMessage(1, sections.get(i));
        if ((bitField0_ & 1) == 1) output.writeFixed64(2, timestamp);
        for (int i = 0; i < blobs.size(); i++) output.writeBytes(3, blobs.get(i));
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A value other than -1 is a cached total and is returned as is.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        // Example: a Section whose body is 4 bytes adds 1 tag + 1 length + 4 = 6 bytes.
        for (int i = 0; i < sections.size(); i++) size += com.google.protobuf.CodedOutputStream.computeMessageSize(1, sections.get(i));
        if ((bitField0_ & 1) == 1) size += com.google.protobuf.CodedOutputStream.computeFixed64Size(2, timestamp);
        // Example: a 5-byte blob adds 1 tag + 1 length + 5 = 7 bytes.
        for (int i = 0; i < blobs.size(); i++) size += com.google.protobuf.CodedOutputStream.computeBytesSize(3, blobs.get(i));
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder starts from DEFAULT_INSTANCE and adds no accessors.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<RecordBatch, RecordBatch.Builder> implements
            RecordBatchOrBuilder {
        public Builder() {
            super(RecordBatch.DEFAULT_INSTANCE);
        }
    }
}
