/*
 * Translates mouse actions in curve coordinates into edits of a channel's key points, and rebuilds
 * the curve after each change. Its points field is the same array that Curves holds, so writes
 * made here are what the recomputation reads. A press selects or creates a point and records the x
 * values of its active neighbours as bounds. Moves then relocate that point inside those bounds
 * until a release ends the drag.
 */
package alvodor;

public class CurvesTool
{
  private int[][][] points;
  private int left_bound;
  private int right_bound;
  private int dragged_point = -1;
  private Curves curves;
  /**
   * A press snaps to an existing point only when that point lies within this many pixels
   * horizontally; MAX_DISTANCE seeds that search.
   */
  public static final int MIN_DISTANCE = 8;
  public static final int MAX_DISTANCE = 1000000;
  public static final int NORMAL_COLOR = 255;
  public static final int REDUCED_COLOR = 32;
  public static final int M_LPRESSED = 1;
  public static final int M_LRELEASED = 2;
  public static final int M_MOVE = 3;
  public static final int M_LEAVE = 4;
  
  public CurvesTool()
  {
    this.right_bound = -1;
    this.left_bound = -1;
    this.curves = new Curves();
    this.curves.curves_init();
    this.points = this.curves.points;
  }
  
  public char[] getCurvesTable(int channel)
  {
    return this.curves.getCurvesTable(channel);
  }
  
  public char[] getReducedCurvesTable(int channel)
  {
    return this.curves.getReducedCurvesTable(channel);
  }

  public int[][] getPointsTable(int channel)
  {
    return this.curves.getPointsTable(channel);
  }
  
  public void resetCurves(int channel)
  {
    this.curves.curves_channel_reset(channel);
  }
  
  //设置曲线关键点表
  public void setCurvesPointTable(int channel, int[][] pointTable)
  {
    if (pointTable == null)
      return;
    for (int i = 0; i < pointTable.length; i++){
      // pointTable may hold at most 17 rows, and every row is copied using the column count of its
      // first row.
      for (int j = 0; j < pointTable[0].length; j++){
        this.points[channel][i][j] = pointTable[i][j];
      }
    }
    this.curves.curves_calculate_curve(channel);
  }
  
  //曲线事件处理：鼠标点击、释放、移动
  public void processMouseEvent(int channel, int type, int x, int y)
  {
    int min_distance = MAX_DISTANCE;
    int i = 0;
    if (y < 0)
      y = 0;
    if (y > 255)
      y = 255;
    if (x < 0)
      x = 0;
    if (x > 255)
      x = 255;
    
    int cur_point = 0;
    // Finds the nearest active point by x, with the earlier slot winning a tie. If none lies
    // within 8 pixels, the slot comes from x: x = 100 gives (100 + 8) / 16 = 6.
    for (i = 0; i < Curves.KEYPOINTS; i++) {
      if ((this.points[channel][i][0] == -1) || 
        (Math.abs(x - this.points[channel][i][0]) >= min_distance)) continue;
      min_distance = Math.abs(x - this.points[channel][i][0]);
      cur_point = i;
    }
    if (min_distance > MIN_DISTANCE) {
      cur_point = (x + 8) / 16;
    }
    
    switch (type) {
    case M_LPRESSED: 
      this.left_bound = -1;
      for (i = cur_point - 1; i >= 0; i--) {
        if (this.points[channel][i][0] == -1) continue;
        this.left_bound = this.points[channel][i][0];
        break;
      }
      // Without an active neighbour the bounds stay at -1 and 256, so any clamped x from 0 to 255
      // lies strictly inside them.
      this.right_bound = 256;
      for (i = cur_point + 1; i < Curves.KEYPOINTS; i++) {
        if (this.points[channel][i][0] == -1) continue;
        this.right_bound = this.points[channel][i][0];
        break;
      }
      
      this.dragged_point = cur_point;
      this.points[channel][this.dragged_point][0] = x;
      this.points[channel][this.dragged_point][1] = (255 - y);
      this.curves.curves_calculate_curve(channel);
      break;
    case M_LRELEASED: 
      this.dragged_point = -1;
      break;
    case M_MOVE: 
      if (this.dragged_point == -1)
        return;
      // The point is cleared first. If x falls outside the bounds, the point stays removed until
      // the pointer returns between them, and an empty slot nearer to x takes the point over.
      this.points[channel][this.dragged_point][0] = -1;

      if ((x > this.left_bound) && (x < this.right_bound)) {
        cur_point = (x + 8) / 16;

        if (this.points[channel][cur_point][0] == -1)
          this.dragged_point = cur_point;

        this.points[channel][this.dragged_point][0] = x;
        this.points[channel][this.dragged_point][1] = (255 - y);
      }
      this.curves.curves_calculate_curve(channel);
      break;
    }
  }
}
