/*
 * Stand-in for the JSR-135 PlayerListener, which MicroEmulator's media subset has without
 * STOPPED_AT_TIME; compiled ahead of the emulator's jar, it works with the emulator's players.
 */
package javax.microedition.media;

/**
 * Lacks STARTED, CLOSED and other JSR-135 events.
 */
public interface PlayerListener
{
  String STOPPED = "stopped";
  String STOPPED_AT_TIME = "stoppedAtTime";
  String END_OF_MEDIA = "endOfMedia";
  String ERROR = "error";

  void playerUpdate(Player player, String event, Object eventData);
}
