/**
 * Tracks a position along a path made of consecutive segments, moving forward or backward at a
 * speed and optionally wrapping at the ends. setSegments and setVelocity reset the cursor to the
 * end it starts from. advance moves it and walks across segment boundaries, telling the listener 1
 * at each boundary reached and 0 on entering a new segment. segmentStart is the boundary behind
 * the cursor and segmentEnd the one ahead, so they are swapped when travel is backward. Built with
 * null segments, setSegments must run before reset or advance.
 */
public final class SegmentCursor
{
  /**
   * position runs from 0 to totalLength, direction is 1 or -1 and speed is not negative;
   * segmentOffset is the distance from the current segment's lower boundary.
   */
  public int position, direction, speed, segmentCount, segmentIndex,
      segmentOffset, segmentLength, totalLength;
  public int[] segmentLengths;
  public int segmentStart, segmentEnd;
  public boolean looping;
  public CursorListener listener;

  public SegmentCursor(int[] segments, int velocity, boolean looping,
                       CursorListener listener)
  {
    if(segments != null)
    {
      setSegments(segments, velocity, looping);
    }

    this.listener = listener;
  }

  public final void setSegments(int[] segments, int velocity,
                                boolean looping)
  {
    this.segmentCount = segments.length;
    this.totalLength = 0;

    for(int i = 0; i < this.segmentCount; i++)
    {
      this.totalLength += segments[i];
    }

    this.segmentLengths = segments;
    this.looping = looping;
    setVelocity(velocity);
  }

  /**
   * A startDirection of 1 or -1 puts the cursor at 0 or at totalLength; any other value only
   * changes direction and speed. When direction differs, the first step sets the opposite
   * direction so that reverse flips it back while swapping the boundaries.
   */
  public final void reset(int startDirection, int direction, int speed)
  {
    this.direction = direction;
    this.speed = speed;

    if((startDirection == 1) || (startDirection == -1))
    {
      if(startDirection == 1)
      {
        this.segmentIndex = 0;
        this.segmentStart = 0;
        this.segmentEnd = this.segmentLengths[0];
      }
      else
      {
        this.segmentIndex = this.segmentCount - 1;
        this.segmentStart = this.totalLength;
        this.segmentEnd = (this.totalLength -
            this.segmentLengths[(this.segmentCount - 1)]);
      }

      this.position = this.segmentStart;

      if(direction != startDirection)
      {
        this.direction = (-direction);

        reverse(this.speed);
      }
    }

    updateSegmentBounds();
  }

  /**
   * The sign of velocity picks the direction and its magnitude the speed: -3 starts at totalLength
   * going backward at 3, and 0 starts forward and stands still.
   */
  public final void setVelocity(int velocity)
  {
    int direction;
    int startDirection;
    int speed;
    if(velocity > 0)
    {
      startDirection = 1;
      direction = 1;
      speed = velocity;
    }
    else if(velocity < 0)
    {
      startDirection = -1;
      direction = -1;
      speed = -velocity;
    }
    else
    {
      startDirection = 1;
      direction = 1;
      speed = 0;
    }

    reset(startDirection, direction, speed);
  }

  /**
   * Example: lengths {10,20}, forward, speed 2, elapsed 6 from 0: position 12 passes end 10, event
   * 1, segment 1 becomes 10..30, event 0, offset 2.
   */
  public final void advance(int elapsed)
  {
    int step = this.direction * this.speed;
    int delta;
    if((delta = elapsed * step) == 0)
    {
      return;
    }

    this.position += delta;

    int lastIndex = this.direction > 0 ? this.segmentCount - 1 : 0;

    // The loop repeats, so one large step that crosses several boundaries raises events for each.
    while(((this.direction > 0) && (this.position >= this.segmentEnd)) ||
          ((this.direction < 0) && (this.position <= this.segmentEnd)))
    {
      if(this.listener != null)
      {
        this.listener.onSegmentEvent(this, 1);
      }

      if(this.segmentIndex == lastIndex)
      {
        if(this.looping)
        {
          // Wraps by the whole length: position 33 with total 30 becomes 3 in the first segment.
          this.position -= (this.direction * this.totalLength);
          this.segmentIndex = (this.segmentCount - 1 - lastIndex);

          if(this.direction > 0)
          {
            this.segmentStart = 0;

            this.segmentEnd = this.segmentLengths[0];
          }
          else if(this.direction < 0)
          {
            this.segmentStart = this.totalLength;

            this.segmentEnd = (this.totalLength -
                               this.segmentLengths[(this.segmentCount - 1)]);
          }

          if(this.listener != null)
          {
            this.listener.onSegmentEvent(this, 0);
          }

        }
        else
        {

          // Without looping the cursor is clamped to the end and stops, with no event 0.
          if(this.direction > 0)
          {
            this.position = this.totalLength;
          }
          else
          {
            this.position = 0;
          }

          this.speed = 0;

          break;
        }
      }
      else
      {
        this.segmentIndex += this.direction;
        this.segmentStart = this.segmentEnd;
        this.segmentEnd += this.direction *
            this.segmentLengths[this.segmentIndex];

        if(this.listener != null)
        {
          this.listener.onSegmentEvent(this, 0);
        }
      }
    }

    updateSegmentBounds();
  }

  /**
   * segmentOffset is not recomputed here; it refreshes on the next reset or on an advance that
   * moves.
   */
  public final void reverse(int speed)
  {
    this.speed = speed;
    int start = this.segmentStart;
    this.segmentStart = this.segmentEnd;
    this.segmentEnd = start;
    this.direction = (-this.direction);
  }

  private void updateSegmentBounds()
  {
    this.segmentOffset = (this.direction > 0 ? this.position - this.segmentStart :
              this.position - this.segmentEnd);

    this.segmentLength = this.segmentLengths[this.segmentIndex];
  }
}
