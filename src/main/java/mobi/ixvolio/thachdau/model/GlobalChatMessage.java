package mobi.ixvolio.thachdau.model;

/**
 * A message of the global chat room
 */
public class GlobalChatMessage {
}
