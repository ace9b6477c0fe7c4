/*
 * Holds a protobuf-lite message with three optional fields: an int32 version, a bool enabled and a
 * fixed64 createdAt. bitField0_ records which of them are present. dynamicMethod decodes them from
 * wire tags 8, 16 and 25 and merges another Metadata in through a Visitor. writeTo and
 * getSerializedSize then output or count only the present fields, with unknown fields last.
 * DEFAULT_INSTANCE is frozen at class load and is where builders and the parser begin.
 */
package app.cache.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class Metadata extends
        GeneratedMessageLite<Metadata, Metadata.Builder> implements
        MetadataOrBuilder {
    /**
     * Lazily built in case 7. volatile publishes the finished parser to other threads.
     */
    public static volatile com.google.protobuf.Parser<Metadata> PARSER;
    public static final Metadata DEFAULT_INSTANCE = new Metadata();
    /**
     * Bit 1 is version, bit 2 is enabled and bit 4 is createdAt. Only fields with their bit set
     * are serialized or sized.
     */
    public int bitField0_;
    public int version;
    public boolean enabled;
    public long createdAt;

    static {
        // The default must stay unchanged because cases 0 and 6, every Builder and the parser
        // share it.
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
                Metadata other = (Metadata) arg1;
                // Each visit receives both sides' presence flags, so a merge can keep this value
                // where other lacks the field.
                version = visitor.visitInt((bitField0_ & 1) == 1, version,
                        (other.bitField0_ & 1) == 1, other.version);
                enabled = visitor.visitBoolean((bitField0_ & 2) == 2, enabled,
                        (other.bitField0_ & 2) == 2, other.enabled);
                createdAt = visitor.visitLong((bitField0_ & 4) == 4, createdAt,
                        (other.bitField0_ & 4) == 4, other.createdAt);
                // Only a merge ORs other's presence bits in, keeping merged fields visible to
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
                while (!done) {
                    try {
                        // 8 is field 1 as a varint, 16 is field 2 as a varint (2*8+0), 25 is field
                        // 3 as fixed64 (3*8+1), and 0 ends the message.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            bitField0_ |= 1;
                            version = input.readInt32();
                        } else if (tag == 16) {
                            bitField0_ |= 2;
                            // Any non-zero varint counts as true. For example, a value of 2 reads
                            // as true, and writeBool later writes it back as 1.
                            enabled = input.readRawVarint64() != 0L;
                        } else if (tag == 25) {
                            bitField0_ |= 4;
                            createdAt = input.readFixed64();
                        } else if (!parseUnknownField(tag, input)) {
                            // An unrecognized field is saved in unknownFields. A false return from
                            // parseUnknownField ends the loop.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        // This wraps the I/O error as InvalidProtocolBufferException, so both
                        // catch blocks produce a RuntimeException with that cause type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // No repeated fields, so no lists need freezing.
                return null;
            case 4:
                return new Metadata();
            case 5:
                return new Builder();
            case 6:
                break;
            case 7:
                if (PARSER == null) {
                    synchronized (Metadata.class) {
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

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        if ((bitField0_ & 1) == 1) output.writeInt32(1, version);
        // writeBool emits the tag byte 16 followed by a single byte, 0 or 1.
        if ((bitField0_ & 2) == 2) output.writeBool(2, enabled);
        if ((bitField0_ & 4) == 4) output.writeFixed64(3, createdAt);
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        // Any cached value other than -1 skips the recount entirely.
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, version);
        // Example: version 1, enabled true and createdAt set give (1+1) + (1+1) + (1+8) = 13
        // bytes, plus any unknown fields.
        if ((bitField0_ & 2) == 2) size += com.google.protobuf.CodedOutputStream.computeBoolSize(2, enabled);
        if ((bitField0_ & 4) == 4) size += com.google.protobuf.CodedOutputStream.computeFixed64Size(3, createdAt);
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder begins from DEFAULT_INSTANCE and declares no accessors.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<Metadata, Metadata.Builder> implements
            MetadataOrBuilder {
        public Builder() {
            super(Metadata.DEFAULT_INSTANCE);
        }
    }
}
