package app.cache.proto;

import c.f.e.n;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Top-level message: RecordBatch fields 1–3 (bits 1, 2, 4), Metadata field 4 (bit 8) and repeated
 * Attribute field 5, all length-delimited.
 */
public final class Root extends
        GeneratedMessageLite<Root, Root.Builder> implements
        RootOrBuilder {
    public static volatile c.f.e.m<Root> PARSER;
    public static final Root DEFAULT_INSTANCE = new Root();
    public int bitField0_;
    /**
     * These four message fields have no initializer and stay null until their tag is read; test
     * the matching bit before use.
     */
    public RecordBatch primary_;
    public RecordBatch secondary_;
    public RecordBatch tertiary_;
    public Metadata meta_;
    public c.f.e.h_2.a_2<Attribute> attributes = (c.f.e.h_2.a_2<Attribute>) (c.f.e.h_2.a_2) n.d;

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
                Root other = (Root) arg1;
                primary_ = visitor.a(primary_, other.primary_);
                secondary_ = visitor.a(secondary_, other.secondary_);
                tertiary_ = visitor.a(tertiary_, other.tertiary_);
                meta_ = visitor.a(meta_, other.meta_);
                attributes = visitor.a(attributes, other.attributes);
                // Presence bits are ORed in only for this one visitor.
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
                // A repeated singular message field is merged into the one already read.
                while (!done) {
                    try {
                        int tag = input.i();
                        if (tag == 0) {
                            done = true;
                        } else if (tag == 10) {
                            GeneratedMessageLite.b_2 builder = null;
                            // Bit 1 is set only after the read, so the first tag 10 stores the
                            // batch as read; a later one is merged into a builder taken from the
                            // earlier value.
                            if ((bitField0_ & 1) == 1) {
                                builder = (RecordBatch.Builder) primary_.g();
                            }
                            // RecordBatch.parser() returns DEFAULT_INSTANCE.d(), the same source
                            // meta_ uses directly below.
                            primary_ = input.a(RecordBatch.parser(), registry);
                            if (builder != null) {
                                builder.a(primary_);
                                primary_ = (RecordBatch) builder.c();
                            }
                            bitField0_ |= 1;
                        } else if (tag == 18) {
                            GeneratedMessageLite.b_2 builder = null;
                            if ((bitField0_ & 2) == 2) {
                                builder = (RecordBatch.Builder) secondary_.g();
                            }
                            secondary_ = input.a(RecordBatch.parser(), registry);
                            if (builder != null) {
                                builder.a(secondary_);
                                secondary_ = (RecordBatch) builder.c();
                            }
                            bitField0_ |= 2;
                        } else if (tag == 26) {
                            GeneratedMessageLite.b_2 builder = null;
                            if ((bitField0_ & 4) == 4) {
                                builder = (RecordBatch.Builder) tertiary_.g();
                            }
                            tertiary_ = input.a(RecordBatch.parser(), registry);
                            if (builder != null) {
                                builder.a(tertiary_);
                                tertiary_ = (RecordBatch) builder.c();
                            }
                            bitField0_ |= 4;
                        } else if (tag == 34) {
                            // Tag 34 is (4 << 3) | 2; the same merge rule applies, keyed on bit 8.
                            GeneratedMessageLite.b_2 builder = null;
                            if ((bitField0_ & 8) == 8) {
                                builder = (Metadata.Builder) meta_.g();
                            }
                            meta_ = input.a(Metadata.DEFAULT_INSTANCE.d(), registry);
                            if (builder != null) {
                                builder.a(meta_);
                                meta_ = (Metadata) builder.c();
                            }
                            bitField0_ |= 8;
                        } else if (tag == 42) {
                            // A list whose flag b is false is replaced before adding; case 3
                            // clears it.
                            if (!((c.f.e.c_2) attributes).b) {
                                attributes = GeneratedMessageLite.a(attributes);
                            }
                            // Tag 42 is (5 << 3) | 2; attributes are appended in wire order, never
                            // merged.
                            attributes.add(input.a(Attribute.DEFAULT_INSTANCE.d(), registry));
                        } else if (!a(tag, input)) {
                            done = true;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // The subclass catch must precede the IOException catch.
                        throw new RuntimeException(e);
                    } catch (IOException e) {
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()));
                    }
                }
                break;
            }
            // Only the attributes list is cleared here; the nested batches are not touched by this
            // case.
            case 3:
                ((c.f.e.c_2) attributes).b = false;
                return null;
            case 4:
                return new Root();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked lazy init; volatile publishes the parser safely.
                if (PARSER == null) {
                    synchronized (Root.class) {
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

    /**
     * Builds a new Root from DEFAULT_INSTANCE and the stream; errors inside the field loop are
     * rethrown as RuntimeException, so no checked exception is declared.
     */
    public static Root parseFrom(InputStream input) {
        GeneratedMessageLite message = GeneratedMessageLite.a(DEFAULT_INSTANCE, new c.f.e.d_2(input, 4096), c.f.e.f_2.a());
        GeneratedMessageLite.a(message);
        return (Root) message;
    }

    public static final class Builder extends
            GeneratedMessageLite.b_2<Root, Root.Builder> implements
            RootOrBuilder {
        public Builder(BuilderAccess access) {
            super(Root.DEFAULT_INSTANCE);
        }
    }
}
