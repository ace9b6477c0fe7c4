package app.cache.proto;

import c.f.e.n;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Message with a string title (field 1, bit 1) and a repeated Item list (field 2) that has no
 * presence bit.
 */
public final class Section extends
        GeneratedMessageLite<Section, Section.Builder> implements
        SectionOrBuilder {
    public static volatile c.f.e.m<Section> PARSER;
    public static final Section DEFAULT_INSTANCE = new Section();
    public int bitField0_;
    public String title = "";
    public c.f.e.h_2.a_2<Item> items = (c.f.e.h_2.a_2<Item>) (c.f.e.h_2.a_2) n.d;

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
                Section other = (Section) arg1;
                title = visitor.a((bitField0_ & 1) == 1, title, (other.bitField0_ & 1) == 1, other.title);
                items = visitor.a(items, other.items);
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
                        } else if (tag == 10) {
                            // The string is read before bit 1 is set, so a failed read leaves
                            // title and the bit unchanged.
                            String s = input.g();
                            bitField0_ |= 1;
                            title = s;
                        } else if (tag == 18) {
                            // A list whose flag b is false is replaced before adding; case 3
                            // clears it.
                            if (!((c.f.e.c_2) items).b) {
                                items = GeneratedMessageLite.a(items);
                            }
                            // Each tag 18 appends one Item in wire order; repeated entries are
                            // never merged.
                            items.add(input.a(Item.DEFAULT_INSTANCE.d(), registry));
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
            // Clears the flag on items, so the next add replaces the list first.
            case 3:
                ((c.f.e.c_2) items).b = false;
                return null;
            case 4:
                return new Section();
            case 5:
                return new Builder(null);
            case 6:
                break;
            case 7:
                // Double-checked lazy init; volatile publishes the parser safely.
                if (PARSER == null) {
                    synchronized (Section.class) {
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
            GeneratedMessageLite.b_2<Section, Section.Builder> implements
            SectionOrBuilder {
        public Builder(BuilderAccess access) {
            super(Section.DEFAULT_INSTANCE);
        }
    }
}
