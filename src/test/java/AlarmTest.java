/*
 * Checks that settings written through Alarm outlive a start of the game: the sound and vibration
 * switches of the options menu in store 0, and the demo counter in store 7. Each is read back
 * after the game loads them again.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class AlarmTest
{
  @Test
  public void switchesAreStoredAndReadBackOnTheNextStart() throws Exception
  {
    Phone.menu();
    GameMain.setSlot(0, -1, false);
    assertEquals(1, Alarm.readValue(0, 0, 0));
    assertArrayEquals(new int[] {47, 50}, GameMain.slotOn);
    assertArrayEquals(new int[] {48, 49}, GameMain.slotOff);

    // A new start with sound on turns vibration off inside initScreens' own begin and end.
    GameMain.initScreens();
    assertArrayEquals(new int[] {47, 50}, GameMain.slotOn);

    // Vibration on turns sound off.
    GameMain.setSlot(1, -1, false);
    assertEquals(0, Alarm.readValue(0, 0, 0));
    assertEquals(1, Alarm.readValue(0, 0, 1));
    GameMain.initScreens();
    assertArrayEquals(new int[] {48, 49}, GameMain.slotOn);
  }

  @Test
  public void demoCountLastsAcrossStarts() throws Exception
  {
    Phone.menu();
    assertEquals(3, Alarm.readValue(7, 0, 0));
    GameMidlet.tickTimer();
    assertEquals(2, Alarm.readValue(7, 0, 0));

    // Clearing the count first shows that loadResources takes 2 back from store 7 and does not
    // keep the old value.
    GameMain.demoCount = 0;
    GameMain.loadResources();
    assertEquals(2, GameMain.demoCount);
  }
}
