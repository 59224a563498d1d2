package mobi.ixvolio.thachdau.model;

/**
 * A message exchanged with the game server: a type code and a data string (fields separated by
 * ";", or JSON), which may be null. Sent through msgpack as the array [type, data], the fields in
 * declaration order, as msgpack writes a @Message class.
 */
@org.msgpack.annotation.Message
public class NetworkMessage {
    private byte type;
    private String data;

    public NetworkMessage(byte type, String data) {
        this.type = type;
        this.data = data;
    }

    public byte getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
