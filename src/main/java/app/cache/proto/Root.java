/*
 * Holds a protobuf-lite message at the top of the tree: three optional RecordBatch fields, one
 * optional Metadata and a repeated list of Attribute. It is read from an InputStream through
 * parseFrom, which drives the stream case of dynamicMethod. Each nested message is decoded with
 * its own type's parser, which in turn reads Sections, Items and blobs. When a singular message
 * tag appears more than once, the new value is merged into the one already held rather than
 * replacing it. writeTo and getSerializedSize emit each present nested message with a length
 * prefix taken from that message's own cached size.
 */
package app.cache.proto;


import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

public final class Root extends
        GeneratedMessageLite<Root, Root.Builder> implements
        RootOrBuilder {
    /**
     * Lazily created in case 7 and shared by parseFrom. volatile publishes it fully built to other
     * threads.
     */
    public static volatile com.google.protobuf.Parser<Root> PARSER;
    public static final Root DEFAULT_INSTANCE = new Root();
    /**
     * Bits 1, 2, 4 and 8 mark primary_, secondary_, tertiary_ and meta_. The attributes list has
     * no bit.
     */
    public int bitField0_;
    /**
     * Null until a tag 10 is read or a merge supplies it. writeTo reads it only when bit 1 is set.
     */
    public RecordBatch primary_;
    public RecordBatch secondary_;
    public RecordBatch tertiary_;
    public Metadata meta_;
    /**
     * Starts as the shared empty list and is copied to a mutable list on the first tag 42.
     */
    public com.google.protobuf.Internal.ProtobufList<Attribute> attributes = emptyProtobufList();

    static {
        // Freezing the default keeps it fixed for parseFrom, every Builder and cases 0 and 6.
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
                Root other = (Root) arg1;
                // Nested messages are passed to the visitor as whole objects, so the visitor
                // decides how to combine two non-null values.
                primary_ = visitor.visitMessage(primary_, other.primary_);
                secondary_ = visitor.visitMessage(secondary_, other.secondary_);
                tertiary_ = visitor.visitMessage(tertiary_, other.tertiary_);
                meta_ = visitor.visitMessage(meta_, other.meta_);
                attributes = visitor.visitList(attributes, other.attributes);
                // Only a merge copies presence bits, so nested messages merged in stay marked for
                // writeTo.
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
                // A repeated singular message field is merged into the one already read.
                while (!done) {
                    try {
                        // The five tags are fields 1 to 5, all length-delimited (field*8+2): 10,
                        // 18, 26, 34, 42. A tag of 0 ends the input.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            GeneratedMessageLite.Builder builder = null;
                            // Bit 1 being set means primary_ already holds a value, which is then
                            // loaded into a builder before it is overwritten.
                            if ((bitField0_ & 1) == 1) {
                                builder = (RecordBatch.Builder) primary_.toBuilder();
                            }
                            // RecordBatch.parser() returns DEFAULT_INSTANCE.getParserForType(), the same source
                            // meta_ uses directly below.
                            primary_ = input.readMessage(RecordBatch.parser(), registry);
                            // Merging the new value into the builder of the old one means the
                            // second occurrence's set fields win, while fields only the first had
                            // are kept.
                            if (builder != null) {
                                builder.mergeFrom(primary_);
                                // buildPartial returns the merged message without checking that it
                                // is initialized.
                                primary_ = (RecordBatch) builder.buildPartial();
                            }
                            // The bit is set after the read, so primary_ is marked present only
                            // once a value has been stored.
                            bitField0_ |= 1;
                        } else if (tag == 18) {
                            GeneratedMessageLite.Builder builder = null;
                            if ((bitField0_ & 2) == 2) {
                                // Same sequence as primary_, using bit 2.
                                builder = (RecordBatch.Builder) secondary_.toBuilder();
                            }
                            secondary_ = input.readMessage(RecordBatch.parser(), registry);
                            if (builder != null) {
                                builder.mergeFrom(secondary_);
                                secondary_ = (RecordBatch) builder.buildPartial();
                            }
                            bitField0_ |= 2;
                        } else if (tag == 26) {
                            GeneratedMessageLite.Builder builder = null;
                            if ((bitField0_ & 4) == 4) {
                                // Same sequence again for tertiary_, with bit 4.
                                builder = (RecordBatch.Builder) tertiary_.toBuilder();
                            }
                            tertiary_ = input.readMessage(RecordBatch.parser(), registry);
                            if (builder != null) {
                                builder.mergeFrom(tertiary_);
                                tertiary_ = (RecordBatch) builder.buildPartial();
                            }
                            bitField0_ |= 4;
                        } else if (tag == 34) {
                            GeneratedMessageLite.Builder builder = null;
                            if ((bitField0_ & 8) == 8) {
                                // meta_ follows the same merge steps, using bit 8 and Metadata's
                                // own parser.
                                builder = (Metadata.Builder) meta_.toBuilder();
                            }
                            meta_ = input.readMessage(Metadata.DEFAULT_INSTANCE.getParserForType(), registry);
                            if (builder != null) {
                                builder.mergeFrom(meta_);
                                meta_ = (Metadata) builder.buildPartial();
                            }
                            bitField0_ |= 8;
                        } else if (tag == 42) {
                            // The first Attribute copies the immutable empty list, and later
                            // Attributes append, keeping wire order.
                            if (!attributes.isModifiable()) {
                                attributes = GeneratedMessageLite.mutableCopy(attributes);
                            }
                            attributes.add(input.readMessage(Attribute.DEFAULT_INSTANCE.getParserForType(), registry));
                        } else if (!parseUnknownField(tag, input)) {
                            // Unrecognized tags are stored in unknownFields. A false return from
                            // parseUnknownField ends the loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // The I/O error is wrapped as InvalidProtocolBufferException, matching the
                        // branch above.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // Only the attributes list is frozen here.
                attributes.makeImmutable();
                return null;
            case 4:
                return new Root();
            case 5:
                return new Builder();
            case 6:
                break;
            case 7:
                if (PARSER == null) {
                    synchronized (Root.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // The stream-parse case and case 6 reach this line and return the default instance.
        return DEFAULT_INSTANCE;
    }

    /**
     * Builds a new Root from DEFAULT_INSTANCE and the stream; errors inside the field loop are
     * rethrown as RuntimeException, an uninitialized result as InvalidProtocolBufferException.
     */
    public static Root parseFrom(InputStream input) throws InvalidProtocolBufferException {
        // The static parse delegates to the library, which reads into a new instance through case
        // 2 of dynamicMethod.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        // writeMessage writes tag 10, then primary_'s size as the length, then its bytes.
        if ((bitField0_ & 1) == 1) output.writeMessage(1, primary_);
        if ((bitField0_ & 2) == 2) output.writeMessage(2, secondary_);
        if ((bitField0_ & 4) == 4) output.writeMessage(3, tertiary_);
        if ((bitField0_ & 8) == 8) output.writeMessage(4, meta_);
        // Attributes are written last, one tag 42 each, in list order.
        for (int i = 0; i < attributes.size(); i++) output.writeMessage(5, attributes.get(i));
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // A value other than -1 is the cached total and skips all nested size calls.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) size += com.google.protobuf.CodedOutputStream.computeMessageSize(1, primary_);
        if ((bitField0_ & 2) == 2) size += com.google.protobuf.CodedOutputStream.computeMessageSize(2, secondary_);
        if ((bitField0_ & 4) == 4) size += com.google.protobuf.CodedOutputStream.computeMessageSize(3, tertiary_);
        // Example: a meta_ with only version 1 has a 2-byte body, so it adds 1 tag + 1 length + 2
        // = 4 bytes.
        if ((bitField0_ & 8) == 8) size += com.google.protobuf.CodedOutputStream.computeMessageSize(4, meta_);
        // Each Attribute contributes its own cached size plus its tag and length prefix.
        for (int i = 0; i < attributes.size(); i++) size += com.google.protobuf.CodedOutputStream.computeMessageSize(5, attributes.get(i));
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder starts from DEFAULT_INSTANCE and declares no setters or getters.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<Root, Root.Builder> implements
            RootOrBuilder {
        public Builder() {
            super(Root.DEFAULT_INSTANCE);
        }
    }
}
