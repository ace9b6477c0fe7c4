/*
 * Holds one protobuf-lite message with three optional fields: an int32 kind, a fixed64 weight and
 * a string label. Each field's presence is kept as one bit in bitField0_. dynamicMethod reads
 * fields from the wire, merges another instance in, and hands out the default instance, new
 * instances, builders and the parser. writeTo and getSerializedSize emit or count only the fields
 * whose bit is set, followed by any unknown fields kept from parsing. The frozen DEFAULT_INSTANCE
 * seeds both the parser and every Builder.
 */
package app.cache.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

public final class Attribute extends
        GeneratedMessageLite<Attribute, Attribute.Builder> implements
        AttributeOrBuilder {
    /**
     * Built lazily by case 7 of dynamicMethod. It is volatile so a thread that reads a non-null
     * value also sees the parser fully constructed.
     */
    public static volatile com.google.protobuf.Parser<Attribute> PARSER;
    public static final Attribute DEFAULT_INSTANCE = new Attribute();
    /**
     * Presence bits: 1 is kind, 2 is weight and 4 is label. A field whose bit is clear is left out
     * of writeTo and getSerializedSize, whatever value it holds.
     */
    public int bitField0_;
    public int kind;
    public long weight;
    public String label = "";

    static {
        // Freezes the shared default, because cases 0 and 6, every Builder and the parser all
        // start from this one object.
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
                Attribute other = (Attribute) arg1;
                // The visitor gets both presence flags along with both values, so it can choose
                // per field between this message's value and other's value.
                kind = visitor.visitInt((bitField0_ & 1) == 1, kind, (other.bitField0_ & 1) == 1, other.kind);
                weight = visitor.visitLong((bitField0_ & 2) == 2, weight, (other.bitField0_ & 2) == 2, other.weight);
                label = visitor.visitString((bitField0_ & 4) == 4, label, (other.bitField0_ & 4) == 4, other.label);
                // Only a merge copies presence bits, so fields taken from other stay marked as set
                // and are written later. Other visitors leave the bits alone.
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
                        // A tag is the field number times 8 plus the wire type. 8 is field 1 as a
                        // varint, 17 is field 2 as fixed64 (2*8+1), 26 is field 3 as
                        // length-delimited (3*8+2), and 0 means the input has ended.
                        int tag = input.readTag();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            bitField0_ |= 1;
                            kind = input.readInt32();
                        } else if (tag == 17) {
                            bitField0_ |= 2;
                            weight = input.readFixed64();
                        } else if (tag == 26) {
                            // The string is read before its bit is set, so a read that throws
                            // leaves bit 4 as it was.
                            String s = input.readString();
                            bitField0_ |= 4;
                            label = s;
                        } else if (!parseUnknownField(tag, input)) {
                            // parseUnknownField stores fields not listed above in unknownFields.
                            // When it returns false, the loop ends at that tag.
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors leave dynamicMethod unchecked. Other I/O errors are first
                        // wrapped, so the cause is an InvalidProtocolBufferException in both
                        // branches.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // There are no repeated fields to freeze, so this message needs no extra work
                // here.
                return null;
            case 4:
                return new Attribute();
            case 5:
                return new Builder();
            case 6:
                break;
            case 7:
                // Double-checked: the second test under the class lock stops two threads that both
                // saw null from each installing a parser.
                if (PARSER == null) {
                    synchronized (Attribute.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        // The stream-parse case and case 6 break out of the switch and end here, returning the
        // default instance.
        return DEFAULT_INSTANCE;
    }

    @Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) throws java.io.IOException {
        // Example: kind 5 writes tag byte 8 followed by varint 5. A negative kind is still written
        // as a ten-byte varint.
        if ((bitField0_ & 1) == 1) output.writeInt32(1, kind);
        if ((bitField0_ & 2) == 2) output.writeFixed64(2, weight);
        if ((bitField0_ & 4) == 4) output.writeString(3, label);
        unknownFields.writeTo(output);
    }

    @Override
    public int getSerializedSize() {
        // -1 means not computed yet. Once stored, the cached size is returned without looking at
        // the fields again.
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) size += com.google.protobuf.CodedOutputStream.computeInt32Size(1, kind);
        // Example: weight costs 1 tag byte plus 8 data bytes, which is 9. A label of "abc" adds 1
        // tag + 1 length + 3 bytes = 5.
        if ((bitField0_ & 2) == 2) size += com.google.protobuf.CodedOutputStream.computeFixed64Size(2, weight);
        if ((bitField0_ & 4) == 4) size += com.google.protobuf.CodedOutputStream.computeStringSize(3, label);
        // Counts the unknown fields kept during parsing, matching writeTo, which writes them last.
        size += unknownFields.getSerializedSize();
        memoizedSerializedSize = size;
        return size;
    }

    /**
     * Builder is seeded with DEFAULT_INSTANCE and declares no setters or getters of its own.
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<Attribute, Attribute.Builder> implements
            AttributeOrBuilder {
        public Builder() {
            super(Attribute.DEFAULT_INSTANCE);
        }
    }
}
