import java.util.Vector;

/**
 * A screen that records each key the game loop hands it, answers a key with next once, and
 * throws error when one is set.
 */
public class Probe extends CursorListener
{
  public Vector keys = new Vector();
  public Pair next;
  public RuntimeException error;

  public Pair handle(int elapsed, int key)
  {
    // The key is recorded before throwing, so a throwing tick still counts for await.
    keys.addElement(new Integer(key));
    if (error != null)
    {
      throw error;
    }
    // Only a key gets the answer, not a tick's 0, and only once. A tick leaves next waiting.
    Pair answer = (key != 0) ? next : null;
    next = (key != 0) ? null : next;
    return answer;
  }

  /** Waits until the loop has handed this screen count more ticks. */
  public void await(int count) throws InterruptedException
  {
    int target = keys.size() + count;
    while (keys.size() < target)
    {
      Thread.sleep(5);
    }
  }

  /** The keys other than 0, in order. */
  public String pressed()
  {
    StringBuffer text = new StringBuffer();
    for (int i = 0; i < keys.size(); ++i)
    {
      if (((Integer) keys.elementAt(i)).intValue() != 0)
      {
        text.append(keys.elementAt(i)).append(' ');
      }
    }
    return text.toString().trim();
  }
}
