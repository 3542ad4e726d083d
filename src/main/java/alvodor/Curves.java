/*
 * Holds per-channel tone curves: a 256-entry lookup table and up to 17 key points per channel,
 * with -1 in the x slot marking an unused point. curves_init must run first to allocate the arrays
 * and reset each channel to the identity table with anchors at (0,0) and (255,255). After the key
 * points change, curves_calculate_curve rebuilds the table by evaluating a cubic spline between
 * consecutive active points with forward differencing. The getters return the live arrays, so
 * callers see later changes and their own writes reach this object.
 */
package alvodor;

public class Curves {
	public static final int KEYPOINTS = 17;
	public static final int MAXCHANNELS = 5;

	public int points[][][];
	public char curve[][];
	public char reduced_curve[][];

	/**
	 * Cubic spline basis; multiplied by a segment's four control points, it gives that segment's
	 * polynomial coefficients.
	 */
	private static double basis[][] = { { -0.5, 1.5, -1.5, 0.5 },
			{ 1.0, -2.5, 2.0, -0.5 }, { -0.5, 0.0, 0.5, 0.0 },
			{ 0.0, 1.0, 0.0, 0.0 } };

	public static int round(double r) {
		return (int) (r + 0.5);
	}

	public static int clamp(double a, int min, int max) {
		// The cast truncates, so clamp(12.9, 0, 255) gives 12 and clamp(300.7, 0, 255) gives 255.
		return (int) ((a > max) ? max : ((a < min) ? min : a));
	}

	public static int clamp0255(double a) {
		return clamp(a, 0, 255);
	}

	// 初始化各通道的曲线与关键点
	public void curves_init() {
		this.points = new int[MAXCHANNELS][][];
		this.curve = new char[MAXCHANNELS][];
		this.reduced_curve = new char[MAXCHANNELS][];
		for (int i = 0; i < MAXCHANNELS; i++) {
			this.points[i] = new int[KEYPOINTS][2];
			this.curve[i] = new char[256];
			this.reduced_curve[i] = new char[256];
		}

		for (int i = 0; i < MAXCHANNELS; i++)
			curves_channel_reset(i);
	}

	// 返回Curves.curve 即曲线参与计算的256点表
	public char[] getCurvesTable(int m) {
		return this.curve[m];
	}

	public char[] getReducedCurvesTable(int m) {
		// Samples every eighth entry and scales it by 1/8, writing only indices 0 to 31; for an
		// identity curve, entry 31 is 248 / 8 = 31. Indices 32 and up keep their previous
		// contents.
		for (int i = 0; i < 256; i += 8) {
			this.reduced_curve[m][i / 8] = (char) (this.curve[m][i] / 8);
		}
		return this.reduced_curve[m];
	}

	// 返回points[][][] 曲线关键点信息
	public int[][] getPointsTable(int m) {
		return this.points[m];
	}

	// 关键点重置
	public void curves_channel_reset(int channel) {
		// 重置 Curve
		for (int i = 0; i < 256; i++) {
			this.curve[channel][i] = (char) i;
		}
		// 重置 Curve points
		for (int i = 0; i < KEYPOINTS; i++) {
			this.points[channel][i][0] = -1;
			this.points[channel][i][1] = -1;
		}
		this.points[channel][0][0] = 0;
		this.points[channel][0][1] = 0;
		this.points[channel][16][0] = 255;
		this.points[channel][16][1] = 255;
	}

	// 针对活动关键点计算Curve内插值
	public void curves_calculate_curve(int channel) {
		int[] x = new int[KEYPOINTS];
		int b = 0;
		for (int i = 0; i < KEYPOINTS; i++) {
			if (this.points[channel][i][0] != -1)
				x[b++] = i;
		}

		if (b != 0) {
			// Before the first active point and after the last one, the curve is flat at that
			// point's y value.
			for (int i = 0; i < this.points[channel][x[0]][0]; i++) {
				this.curve[channel][i] = (char) this.points[channel][x[0]][1];
			}
			for (int i = this.points[channel][x[b - 1]][0]; i < 256; i++) {
				this.curve[channel][i] = (char) this.points[channel][x[b - 1]][1];
			}
		}

		for (int i = 0; i < b - 1; i++) {
			// End segments reuse their own endpoint as the missing outer neighbour.
			int p0 = (i == 0) ? x[i] : x[i - 1];
			int p1 = x[i];
			int p2 = x[i + 1];
			int p3 = (i == b - 2) ? x[b - 1] : x[i + 2];
			double tangentmatrix[][] = new double[4][4];
			double tempmatrix[][] = new double[4][4];
			double resultmatrix[][] = new double[4][4];
			double coeffmatrix[][] = new double[4][4];

			// 将关键点信息存入 tangent matrix
			for (int j = 0; j < 2; j++) {
				tangentmatrix[0][j] = this.points[channel][p0][j];
				tangentmatrix[1][j] = this.points[channel][p1][j];
				tangentmatrix[2][j] = this.points[channel][p2][j];
				tangentmatrix[3][j] = this.points[channel][p3][j];
				tangentmatrix[0][2] = tangentmatrix[1][2] = tangentmatrix[2][2] = tangentmatrix[3][2] = 0.0;
				tangentmatrix[0][3] = tangentmatrix[1][3] = tangentmatrix[2][3] = tangentmatrix[3][3] = 0.0;
			}

			// The rows of coeffmatrix give the start value and the first, second and third forward
			// differences for a step of 1/1000, so 1000 increments walk the segment from its first
			// point to its second.
			double ti = 1.0 / 1000.0;
			double ti2 = ti * ti;
			double ti3 = ti2 * ti;
			coeffmatrix[0][0] = 0.0;
			coeffmatrix[0][1] = 0.0;
			coeffmatrix[0][2] = 0.0;
			coeffmatrix[0][3] = 1.0;
			coeffmatrix[1][0] = ti3;
			coeffmatrix[1][1] = ti2;
			coeffmatrix[1][2] = ti;
			coeffmatrix[1][3] = 0.0;
			coeffmatrix[2][0] = 6.0 * ti3;
			coeffmatrix[2][1] = 2.0 * ti2;
			coeffmatrix[2][2] = 0.0;
			coeffmatrix[2][3] = 0.0;
			coeffmatrix[3][0] = 6.0 * ti3;
			coeffmatrix[3][1] = 0.0;
			coeffmatrix[3][2] = 0.0;
			coeffmatrix[3][3] = 0.0;

			multiply(basis, tangentmatrix, tempmatrix);
			multiply(coeffmatrix, tempmatrix, resultmatrix);

			double xpos = resultmatrix[0][0];
			double xinc = resultmatrix[1][0];
			double xinc2 = resultmatrix[2][0];
			double xinc3 = resultmatrix[3][0];
			double ypos = resultmatrix[0][1];
			double yinc = resultmatrix[1][1];
			double yinc2 = resultmatrix[2][1];
			double yinc3 = resultmatrix[3][1];

			double last_x = clamp(xpos, 0, 255);
			double last_y = clamp(ypos, 0, 255);

			this.curve[channel][(int) last_x] = (char) last_y;

			// Each step writes the table only when the rounded position changes; if x moves by
			// more than one per step, the entries in between are left untouched.
			for (int j = 0; j < 1000; j++) {
				xpos += xinc;
				xinc += xinc2;
				xinc2 += xinc3;
				ypos += yinc;
				yinc += yinc2;
				yinc2 += yinc3;
				double next_x = clamp0255(round(xpos));
				double next_y = clamp0255(round(ypos));

				if ((last_x != next_x) || (last_y != next_y))
					this.curve[channel][(int) next_x] = (char) next_y;
				last_x = next_x;
				last_y = next_y;
			}
		}

		// Writing the exact key points last makes the table pass through them regardless of
		// rounding in the sampled steps.
		for (int i = 0; i < b; i++) {
			int x1 = this.points[channel][x[i]][0];
			int y1 = this.points[channel][x[i]][1];
			this.curve[channel][x1] = (char) y1;
		}
	}

	/**
	 * Computes the 4x4 product c = a * b; c must be a separate array from a and b, because it is
	 * written while they are read.
	 */
	private static void multiply(double a[][], double b[][], double c[][]) {
		for (int i = 0; i < 4; i++) {
			for (int j = 0; j < 4; j++) {
				c[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2]
						* b[2][j] + a[i][3] * b[3][j];
			}
		}
	}
}
