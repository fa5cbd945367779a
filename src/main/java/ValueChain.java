/**
 * ValueChain is a chain of nodes that distributes a value among its nodes.
 * Each node holds at most its capacity minus the capacity of the next node;
 * the last node only ends the chain.<br>
 * <br>
 * To create an instance, use {@link #create(int, int, int)}.
 * To assign a value to the chain, use {@link #assign(int)}.
 * To incrementally modify the value, use {@link #absorb(int)}.
 */
public final class ValueChain
{
  public int capacity;
  public int value;
  public ValueChain next;
  public boolean atMin;
  public boolean atMax;

  public int total; // Value of this node plus the value of the next one.

  public int depth; // Number of nodes after this one.

  /**
   * The tail node (next null) keeps value, total and depth at 0 and its limit flags unset.
   */
  private ValueChain(int capacity, ValueChain next)
  {
    this.capacity = capacity;

    this.next = next;

    if (next != null)
    {
      updateLimits();
      this.depth = 1 + next.depth;
    }
  }

  public static final ValueChain create(
      int capacity0, int capacity1, int capacity2)
  {
    return new ValueChain(capacity0, new ValueChain(
        capacity1, new ValueChain(
        capacity2, null)));
  }

  public final int absorb(int delta)
  {
    // Check this is not the (empty) end of the chain.
    if (next != null)
    {
      // Pass the change to the next entry first, then store
      // what is left in this node if the limits allow it.
      delta = next.absorb(delta);

      // Only steps of ±1 are taken in; larger deltas pass through unchanged. The deepest node
      // takes the change first.
      if ((delta == -1 && !atMin) || (delta == 1 && !atMax))
      {
        value += delta;
        delta = 0;

        updateLimits();
      }

      // total counts only this node and the next one, not the whole chain.
      this.total = this.value + next.value;
    }

    return delta;
  }

  public final void assign(int total)
  {
    // Check this is not the (empty) end of the chain.
    if (next != null)
    {
      // Fills greedily from the head. For example, capacities 10,4,0 with total 8 give 6 and 2.
      value = total > this.capacity - next.capacity
          ? this.capacity - next.capacity : total;

      updateLimits();

      // Distribute what's left to next node in the chain.
      next.assign(total - value);

      this.total = this.value + next.value;
    }
  }

  private void updateLimits()
  {
    atMin = (value == 0);
    atMax = (value == this.capacity - next.capacity);
  }
}
