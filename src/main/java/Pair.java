/**
 * Holds two untyped values; GameMain reads first as a tag and second as its payload.
 */
public final class Pair
{
  public Object first;
  public Object second;

  public Pair(Object first, Object second)
  {
    this.first = first;
    this.second = second;
  }
}
