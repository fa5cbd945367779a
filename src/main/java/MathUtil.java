public final class MathUtil
{
  public static final int manhattanDistance(int x1, int y1, int x2, int y2)
  {
    int distance = 0;

    // Add horizontal component.
    distance += x1 > x2 ? x1 - x2 : x2 - x1;

    // Add vertical component.
    distance += y1 > y2 ? y1 - y2 : y2 - y1;

    return distance;
  }

  public static final int manhattanDistanceTo(int dx, int dy)
  {
    return manhattanDistance(dx, dy, 0, 0);
  }

  public static final int angleOf(int dx, int dy)
  {
    int angle = 0;

    if ((dx != 0) || (dy != 0))
    {
      // Find quadrant of the input vector.
      int quadrant;
      if (dy >= 0)
      {
        if (dx >= 0)
        {
          quadrant = 0; // (+, +)
        }
        else
        {
          quadrant = 1; // (-, +)
        }
      }
      else
      {
        if (dx <= 0)
        {
          quadrant = 2; // (-, -)
        }
        else
        {
          quadrant = 3; // (+, -)
        }
      }
      angle = quadrant << 9;

      // Update angle to reflect local (tan x / x) function.
      if ((quadrant % 2) == 0)
      {
        // Within each quadrant, a linear ratio stands in for the arctangent, in units of 512 per
        // quadrant. For example, dx=dy gives 256, the midpoint.
        angle += (dy << 9) / (dx + dy);
      }
      else
      {
        angle += (dx << 9) / (dx - dy);
      }

      // Scale angle to the full circle of 4096.
      angle = (1024 * angle) >> 9;
    }

    return angle;
  }

  public static final int normalizeAngle(int angle)
  {
    // Valid only for angles of -4096 or more; more negative input stays negative.
    return (angle + 4096) % 4096;
  }

  /**
   * Maps to the range [-2048, 2047].
   */
  public static final int signedAngle(int angle)
  {
    angle = normalizeAngle(angle);
    if (angle >= 2048)
    {
      angle -= 4096;
    }

    return angle;
  }

  /**
   * Smallest gap between two angles, from 0 to 2048.
   */
  public static final int angleDiff(int angle1, int angle2)
  {
    angle1 = signedAngle(angle1 - angle2);
    if (angle1 < 0)
    {
      angle1 = -angle1;
    }

    return angle1;
  }

  public static final int randomAngle()
  {
    return MiscUtil.randomInt(4096);
  }

  /**
   * Triangle-wave approximation of the cosine, scaled to 512, computed without
   * floating-point.
   *
   * @param angle An angle. Must be between 0 and 4096, exclusive.
   * @return The approximated cosine of that angle, multiplied by 512.
   */
  public static final int cosTable(int angle)
  {
    int value = 0;

    int half = angle / 2;

    if (angle < 2048)
    {
      value = 512 - half;
    }
    else
    {
      value = half - 1536;
    }

    return value;
  }

  /**
   * Triangle-wave approximation of the sine, scaled to 512, computed without
   * floating-point.
   *
   * @param angle An angle. Must be between 0 and 4096, exclusive.
   * @return The approximated sine of that angle, multiplied by 512.
   */
  public static final int sinTable(int angle)
  {
    int value = 0;

    int half = angle / 2;

    if (angle < 1024)
    {
      value = half;
    }
    else if (angle < 3072)
    {
      value = 1024 - half;
    }
    else
    {
      value = half - 2048;
    }

    return value;
  }
}
