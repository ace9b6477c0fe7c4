package app.cache.proto;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with int version (field 1, varint, bit 1), boolean enabled (field 2, varint, bit 2) and
 * long createdAt (field 3, fixed64, bit 4).
 */
public final class Metadata extends
        GeneratedMessageLite<Metadata, Metadata.Builder> implements
        MetadataOrBuilder {
    public static volatile c.f.e.m<Metadata> PARSER;
    public static final Metadata DEFAULT_INSTANCE = new Metadata();
    public int bitField0_;
    public int version;
    public boolean enabled;
    public long createdAt;

    static {
        DEFAULT_INSTANCE.e();
    }

    @Override
    public final Object a(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        // Dispatches on the ordinal of the requested operation.
        switch (method.ordinal()) {
            case 0:
                return DEFAULT_INSTANCE;
            case 1: {
                GeneratedMessageLite.i_2 visitor = (GeneratedMessageLite.i_2) arg0;
                Metadata other = (Metadata) arg1;
                // Masks 1, 2 and 4 pair each field with its presence bit in both messages.
                version = visitor.a((bitField0_ & 1) == 1, version,
                        (other.bitField0_ & 1) == 1, other.version);
                enabled = visitor.a((bitField0_ & 2) == 2, enabled,
                        (other.bitField0_ & 2) == 2, other.enabled);
                createdAt = visitor.a((bitField0_ & 4) == 4, createdAt,
                        (other.bitField0_ & 4) == 4, other.createdAt);
                if (visitor == GeneratedMessageLite.h_2.a) {
                    bitField0_ |= other.bitField0_;
                }
                return this;
            }
            case 2: {
                c.f.e.d_2 input = (c.f.e.d_2) arg0;
                c.f.e.f_2 registry = (c.f.e.f_2) arg1;
                boolean done = false;
                // Reads tagged fields until tag 0 or a field that cannot be skipped.
                while (!done) {
                    try {
                        int tag = input.i();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 8) {
                            // Tag 8 is (1 << 3) | 0, field 1 as a varint; tag 16 is field 2 the
                            // same way.
                            bitField0_ |= 1;
                            version = input.d();
                        } else if (tag == 16) {
                            bitField0_ |= 2;
                            // Any nonzero value read counts as true, not only 1.
                            enabled = input.e() != 0L;
                        } else if (tag == 25) {
                            // Tag 25 is (3 << 3) | 1: field 3 with the 64-bit fixed wire type.
                            bitField0_ |= 4;
                            createdAt = input.b();
                        } else if (!a(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            case 3:
                // No repeated fields, so there is no list flag to clear.
                return null;
            case 4:
                return new Metadata();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked lazy init; volatile publishes the parser safely.
                if (PARSER == null) {
                    synchronized (Metadata.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.c_2<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    public static final class Builder extends
            GeneratedMessageLite.b_2<Metadata, Metadata.Builder> implements
            MetadataOrBuilder {
        public Builder() {
            super(Metadata.DEFAULT_INSTANCE);
        }

        /**
         * The argument is never read; case 5 passes null.
         */
        public Builder(BuilderAccess access) {
            super(Metadata.DEFAULT_INSTANCE);
        }
    }
}
