// Stand-in for io.nadron.client.protocol.impl.MsgPackProtocol of the customised nadclient build
// (not in the served nadclient 0.5). Frames like nadclient's TCP pipeline: a 2-byte length, the
// event type byte, then the payload, here msgpack. Incoming payloads become org.msgpack.type.Value
// event sources; outgoing sources are written as a msgpack Value, or as an array of their fields
// in declaration order (the way msgpack writes a @Message class).
package io.nadron.client.protocol.impl;

import io.nadron.client.app.Session;
import io.nadron.client.event.Event;
import io.nadron.client.event.Events;
import io.nadron.client.handlers.netty.DefaultToClientHandler;
import io.nadron.client.protocol.Protocol;
import io.nadron.client.util.NettyUtils;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.codec.LengthFieldPrepender;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.msgpack.MessagePack;
import org.msgpack.packer.Packer;
import org.msgpack.type.Value;

public class MsgPackProtocol implements Protocol {
    public static final MsgPackProtocol INSTANCE = new MsgPackProtocol();

    private static final MessagePack MSG_PACK = new MessagePack();

    @Override
    public void applyProtocol(Session session) {
        ChannelPipeline pipeline = NettyUtils.getPipeLineOfSession(session);
        NettyUtils.clearPipeline(pipeline);
        pipeline.addLast("lengthDecoder", new LengthFieldBasedFrameDecoder(Integer.MAX_VALUE, 0, 2, 0, 2));
        pipeline.addLast("eventDecoder", new MsgPackDecoder());
        pipeline.addLast(DefaultToClientHandler.getName(), new DefaultToClientHandler(session));
        pipeline.addLast("lengthFieldPrepender", new LengthFieldPrepender(2));
        pipeline.addLast("eventEncoder", new MsgPackEncoder());
    }

    static class MsgPackDecoder extends MessageToMessageDecoder<ByteBuf> {
        @Override
        protected void decode(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
            int type = msg.readByte();
            // Like nadclient's own decoders: a network message reaches the handlers as a session message.
            if (type == Events.NETWORK_MESSAGE) {
                type = Events.SESSION_MESSAGE;
            }
            Value source = null;
            if (msg.isReadable()) {
                source = MSG_PACK.read(new ByteBufInputStream(msg));
            }
            out.add(Events.event(source, type));
        }
    }

    static class MsgPackEncoder extends MessageToByteEncoder<Event> {
        @Override
        protected void encode(ChannelHandlerContext ctx, Event event, ByteBuf out) throws Exception {
            out.writeByte(event.getType());
            Object source = event.getSource();
            if (source == null) {
                return;
            }
            Packer packer = MSG_PACK.createPacker(new ByteBufOutputStream(out));
            if (source instanceof Value) {
                packer.write((Value) source);
            } else {
                // Superclass fields come first, each class's fields in getDeclaredFields order.
                // Every non-static, non-transient, non-synthetic field is written, so msgpack's
                // @Ignore annotation, which its own @Message templates honour, has no effect here.
                List<Field> fields = new ArrayList<Field>();
                for (Class<?> c = source.getClass(); c != Object.class; c = c.getSuperclass()) {
                    List<Field> own = new ArrayList<Field>();
                    for (Field f : c.getDeclaredFields()) {
                        int mod = f.getModifiers();
                        if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                            f.setAccessible(true);
                            own.add(f);
                        }
                    }
                    fields.addAll(0, own);
                }
                packer.writeArrayBegin(fields.size());
                for (Field f : fields) {
                    packer.write(f.get(source));
                }
                packer.writeArrayEnd();
            }
            packer.flush();
        }
    }
}
