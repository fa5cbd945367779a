import java.util.Hashtable;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class SoundTest
{
  @Test
  public void soundsPlayOneAtATime() throws Exception
  {
    Phone.menu();
    Hashtable players = (Hashtable) Phone.field(SoundPlayer.class, null, "players");
    // The 13 players are sounds 1 to 13, the loose sounds in ResourceTables.
    assertEquals(13, players.size());
    // Keys are type << 16 | index, so 131074 is type 2, sound 2.
    Player first = (Player) players.get(new Integer(131074));
    Player second = (Player) players.get(new Integer(131075));
    // preload keeps a player that is already there.
    SoundPlayer.preload(131074);
    assertSame(first, players.get(new Integer(131074)));

    // Sound is off after the first start.
    SoundPlayer.play(131074);
    assertNull(playing());

    SoundPlayer.setSoundEnabled(true);
    SoundPlayer.play(131074);
    assertEquals(Player.STARTED, first.getState());
    // While one sound plays, another play is ignored.
    SoundPlayer.play(131075);
    assertSame(first, playing());
    assertTrue(second.getState() != Player.STARTED);

    // END_OF_MEDIA, after half a second of silence, lets the next one play.
    while (playing() != null)
    {
      Thread.sleep(10);
    }
    SoundPlayer.play(131075);
    assertSame(second, playing());
    SoundPlayer.stopSound();
    assertNull(playing());
    assertTrue(second.getState() != Player.STARTED);

    // MicroEmulator closes a player at its end, so the loops take a fresh one.
    SoundPlayer.playLooped(131076, 3);
    Thread.sleep(800);
    assertSame(players.get(new Integer(131076)), playing());
    SoundPlayer.stopSound();

    SoundPlayer.release(131074);
    assertNull(players.get(new Integer(131074)));

    // Now it gets a fresh player, which is closed at its end.
    SoundPlayer.play(131074);
    Player fresh = (Player) playing();
    assertNotSame(first, fresh);
    while (playing() != null)
    {
      Thread.sleep(10);
    }
    // The close comes after the end, so the test waits a little before checking it.
    Thread.sleep(100);
    assertEquals(Player.CLOSED, fresh.getState());
  }

  private static Object playing() throws Exception
  {
    return Phone.field(SoundPlayer.class, null, "currentPlayer");
  }
}
