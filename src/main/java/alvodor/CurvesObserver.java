/*
 * Callbacks for a curve editor to report a new lookup table, reduced table, completed setting or
 * key points.
 */
package alvodor;

public abstract interface CurvesObserver
{
  public abstract void curvesChanged(char[] curve);
  
  public abstract void reducedCurvesChanged(char[] reducedCurve);
  
  public abstract void curvesSettingFinished(boolean finished);

  public abstract void curvesPointsChanged(int [][] points);
  public abstract int [][] getLastCurvesPoint();
}
