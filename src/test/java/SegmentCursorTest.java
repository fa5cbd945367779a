/*
 * Drives a SegmentCursor over segments of lengths 10, 20 and 30. The Events listener writes each
 * event code, 1 on reaching a segment's end and 0 on entering one.
 */
import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.*;

@RunWith(InGame.class)
public class SegmentCursorTest
{
  /** Records the events that a cursor sends its listener. */
  public static class Events extends CursorListener
  {
    public StringBuffer seen = new StringBuffer();

    public void onSegmentEvent(SegmentCursor cursor, int event)
    {
      seen.append(event);
    }
  }

  @Test
  public void forwardAcrossSegmentsThenClamps()
  {
    Events events = new Events();
    SegmentCursor cursor = new SegmentCursor(new int[] {10, 20, 30}, 1, false, events);
    // 15 at speed 1 ends segment 0 and enters segment 1 at offset 5. 100 more passes the ends of
    // segments 1 and 2 and stops at the total of 60.
    cursor.advance(15);
    assertEquals("10", events.seen.toString());
    assertEquals(1, cursor.segmentIndex);
    assertEquals(5, cursor.segmentOffset);
    assertEquals(20, cursor.segmentLength);

    cursor.advance(100);
    assertEquals("10101", events.seen.toString());
    assertEquals(60, cursor.position);
    assertEquals(0, cursor.speed);
  }

  @Test
  public void loopingWrapsByTheWholeLength()
  {
    Events events = new Events();
    SegmentCursor cursor = new SegmentCursor(new int[] {10, 20, 30}, 1, true, events);
    // On the looped length of 60, 65 wraps to 5 after three ends and three entries. The later
    // expected 50 lies in segment 2 at offset 20, since segments 0 and 1 together cover 30.
    cursor.advance(65);
    assertEquals("101010", events.seen.toString());
    assertEquals(5, cursor.position);
    assertEquals(0, cursor.segmentIndex);

    cursor.setVelocity(-2);
    cursor.advance(35);
    assertEquals(50, cursor.position);
    assertEquals(2, cursor.segmentIndex);
    assertEquals(20, cursor.segmentOffset);
  }

  @Test
  public void backwardThenReverse()
  {
    Events events = new Events();
    SegmentCursor cursor = new SegmentCursor(new int[] {10, 20, 30}, -1, false, events);
    // The expected 25 is 35 back from the total of 60, which is segment 1 at offset 15. reverse(3)
    // then moves 3 a step forward, so 2 steps reach 31, just inside segment 2.
    cursor.advance(35);
    assertEquals(25, cursor.position);
    assertEquals(1, cursor.segmentIndex);
    assertEquals(15, cursor.segmentOffset);
    assertEquals("10", events.seen.toString());

    cursor.reverse(3);
    cursor.advance(2);
    assertEquals(31, cursor.position);
    assertEquals(2, cursor.segmentIndex);
    assertEquals(1, cursor.segmentOffset);

    cursor.reverse(1);
    cursor.advance(100);
    assertEquals(0, cursor.position);
    assertEquals(0, cursor.speed);
  }
}
