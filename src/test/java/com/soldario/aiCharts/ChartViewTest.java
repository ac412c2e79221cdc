/*
 * Inflates the app's chart layouts, configures them as the fragments do and draws them into W x H
 * bitmaps, then checks pixel colours in regions derived from the series bounds. buildChart fixes
 * the axes to 0..10 and 0..100, so at() can map values to pixels linearly. near(), count() and
 * bounds() match colours within a per-channel tolerance. Tests check repaints with Robolectric's
 * view shadow after idling the main looper, and drag() sends synthetic touch sequences to the
 * view.
 */
package com.soldario.aiCharts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.fenlalix.R;
import com.soldario.addons.ChartGestureListener;
import com.soldario.aiCharts.Annotations.ChartAnnotationPosition;
import com.soldario.aiCharts.Annotations.ChartTextAnnotation;
import com.soldario.aiCharts.Base.ChartArea;
import com.soldario.aiCharts.Base.ChartAxis;
import com.soldario.aiCharts.Base.ChartAxisScale;
import com.soldario.aiCharts.Base.ChartLayoutElement;
import com.soldario.aiCharts.Base.ChartLegend;
import com.soldario.aiCharts.Base.ChartLegendAdapter;
import com.soldario.aiCharts.Base.ChartPoint;
import com.soldario.aiCharts.Base.ChartSeries;
import com.soldario.aiCharts.Base.ChartTitle;
import com.soldario.aiCharts.Enums.Alignment;
import com.soldario.aiCharts.Types.ChartLineType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** Charts built as the app's layouts and ChartChildFragment.initChart build them, drawn into bitmaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class ChartViewTest {
	static final int W = 800, H = 600;
	/**
	 * BACK is the dark background that every drawing starts from, and LABEL colours the axis text.
	 * The remaining colours are picked so that each feature under test can be found on its own.
	 */
	static final int BACK = 0xFF121212, GRID = 0xFFEDEDED, LABEL = 0xFF4CAF50, RED = 0xFFF44336, YELLOW = 0xFFFFEB3B;

	Activity activity;
	Resources res;
	ChartView view;
	ChartArea area;
	ChartSeries line;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The xhdpi qualifier applies to these resources, so the dimensions are in xhdpi pixels.
		res = activity.getResources();
	}

	/** the performance-curve chart as initChart configures it, plus a red line series with fixed axis ranges. */
	void buildChart(double... xy) {
		// The first area is the one the other helpers and tests measure against.
		view = inflate(R.layout.frg_performance_curve, R.id.chart_performance);
		area = view.getAreas().get(0);
		float text = res.getDimension(R.dimen.size_text_chart);
		view.getTitles().clear();
		// A single blank title docked at the top takes the place of the layout's titles.
		view.getTitles().add(new ChartTitle(" "));
		view.getTitles().get(0).setAlignment(ChartLayoutElement.Alignment.Center);
		view.getTitles().get(0).setDock(ChartLayoutElement.Dock.Top);
		view.getTitles().get(0).getTextPaint().setTextSize(text);
		// An empty default series goes in ahead of the red line, in the same order initChart uses.
		view.getSeries().add(new ChartSeries());
		for (ChartAxis axis : Arrays.asList(area.getDefaultXAxis(), area.getDefaultYAxis())) {
			axis.setSpacing((int) res.getDimension(R.dimen.padding_chart_elements));
			axis.setTitleAlignment(Alignment.Center);
			axis.setLabelAlignment(Alignment.Center);
			axis.getLabelPaint().setTextSize(text);
			axis.getTitlePaint().setTextSize(text);
			axis.getLabelPaint().setColor(LABEL);
			axis.getLabelPaint().setFakeBoldText(true);
			axis.getTitlePaint().setColor(LABEL);
			axis.setGridLineColor(GRID);
			axis.setLineType(res.getDimension(R.dimen.width_line_grid), GRID);
		}
		line = new ChartSeries(ChartLineType.class);
		line.setBackColor(RED);
		line.setLineWidth(res.getDimension(R.dimen.width_line_chart));
		view.getSeries().add(line);
		for (int i = 0; i < xy.length; i += 2)
			line.getPoints().addXY(xy[i], xy[i + 1]);
		// These fixed ranges are what the linear mapping in at() depends on.
		area.getDefaultXAxis().getScale().setRange(0, 10);
		area.getDefaultYAxis().getScale().setRange(0, 100);
	}

	/** the app's layout, shown by the activity so that invalidations reach the view. */
	ChartView inflate(int layout, int id) {
		View root = LayoutInflater.from(activity).inflate(layout, null);
		// Attaching the layout to the activity lets invalidate() reach the view. The idle call
		// flushes any work posted during inflation.
		activity.setContentView(root);
		idle();
		return root.findViewById(id);
	}

	/** lays the layout out at W x H (as a screen would) and draws it over the app's dark background. */
	Bitmap draw() {
		View root = (View) view.getParent();
		// The view's parent is measured and laid out at exactly W x H, so the series bounds are
		// known before anything is drawn.
		root.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, W, H);
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		// Starting from BACK lets tests treat any pixel not near BACK as ink.
		bitmap.eraseColor(BACK);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** pixel position of data value (x, y) in the series rect (axes fixed at 0..10 and 0..100). */
	Point at(double x, double y) {
		Rect sb = area.getSeriesBounds();
		// Maps linearly inside the series bounds. For example, with bounds 100..700 wide, x = 5
		// gives 100 + 0.5 · 600 = 400, and y = 90 gives bottom − 0.9 · height.
		return new Point((int) Math.round(sb.left + x / 10 * sb.width()), (int) Math.round(sb.bottom - y / 100 * sb.height()));
	}

	static boolean near(int c, int target) {
		// Each channel must be within 40 of the target, and alpha is ignored.
		return Math.abs(Color.red(c) - Color.red(target)) < 40 && Math.abs(Color.green(c) - Color.green(target)) < 40
				&& Math.abs(Color.blue(c) - Color.blue(target)) < 40;
	}

	/** count of pixels near colour in rect r (clipped to the bitmap). */
	static int count(Bitmap b, Rect r, int colour) {
		int n = 0;
		for (int y = Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++)
			for (int x = Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++)
				if (near(b.getPixel(x, y), colour))
					n++;
		return n;
	}

	static Rect around(Point p, int d) {
		// A square of side 2d + 1 centred on p. The right and bottom edges are exclusive, as Rect
		// treats them.
		return new Rect(p.x - d, p.y - d, p.x + d + 1, p.y + d + 1);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lineSeriesIsDrawnAlongItsPointsWithAxisLabelsBesideThePlot() {
		buildChart(0, 10, 2, 85, 4, 15, 6, 90, 8, 20, 10, 75);
		Bitmap b = draw();
		Rect sb = area.getSeriesBounds();
		// The plot must leave more than 20 px for the axes on the left and at the bottom.
		assertTrue("plot leaves room for the axes: " + sb, sb.left > 20 && sb.bottom < H - 20 && sb.right <= W && sb.top >= 0);

		// The six vertices plus two segment midpoints: (1, 47.5) lies halfway between (0, 10) and
		// (2, 85), and (7, 55) lies halfway between (6, 90) and (8, 20).
		double[][] points = { { 0, 10 }, { 2, 85 }, { 4, 15 }, { 6, 90 }, { 8, 20 }, { 10, 75 }, { 1, 47.5 }, { 7, 55 } };
		for (double[] p : points)
			assertTrue("line at " + p[0] + "," + p[1], count(b, around(at(p[0], p[1]), 3), RED) > 0);
		// nothing red far from the path, nor outside the plot
		assertEquals(0, count(b, around(at(2, 15), 8), RED));
		// A 3 px margin past the plot edges leaves room for the line's stroke width.
		assertEquals(0, count(b, new Rect(0, 0, sb.left - 3, H), RED) + count(b, new Rect(0, sb.bottom + 3, W, H), RED));

		// labels in the strips left of and below the plot, none inside it
		assertTrue(count(b, new Rect(0, sb.top, sb.left, sb.bottom), LABEL) > 30);
		assertTrue(count(b, new Rect(sb.left, sb.bottom, sb.right, H), LABEL) > 30);
		// The plot is inset by 3 px so that ink on the axis lines does not count as label pixels.
		assertEquals(0, count(b, new Rect(sb.left + 3, sb.top + 3, sb.right - 3, sb.bottom - 3), LABEL));
	}

	@Test
	public void drawingLeavesTheCanvasAsItFoundIt() {
		buildChart(0, 10, 10, 75);
		// The first draw lays the view out, so the second draw measures only save and restore
		// calls.
		draw();
		Canvas canvas = new Canvas(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888));
		int saves = canvas.getSaveCount();
		view.draw(canvas);
		// An unchanged save count means every save was matched by a restore.
		assertEquals(saves, canvas.getSaveCount());
	}

	@Test
	public void pointsAddedInAnUpdateOrEditedInPlaceRepaintAtTheirNewValues() {
		buildChart(0, 10, 10, 10);
		draw();
		idle();
		// The first draw and idle may have invalidated the view, so the flag is cleared and only
		// later changes are counted.
		shadowOf(view).clearWasInvalidated();

		line.getPoints().beginUpdate();
		line.getPoints().addXY(5, 90);
		idle();
		assertFalse("held back until endUpdate", shadowOf(view).wasInvalidated());
		line.getPoints().endUpdate();
		idle();
		assertTrue(shadowOf(view).wasInvalidated());
		assertTrue(count(draw(), around(at(5, 90), 3), RED) > 0);

		// edited in place as ChartPointsUpdater does: Y only, then X and Y (the point moves before the peak)
		shadowOf(view).clearWasInvalidated();
		// Points are held in insertion order, (0,10), (10,10), (5,90), so index 2 is the peak and
		// index 1 is the end point.
		ChartPoint peak = line.getPoints().get(2), end = line.getPoints().get(1);
		peak.setY(20);
		// Afterwards the points are (0,10), (2,80) and (5,20).
		end.set(2, 80);
		idle();
		assertTrue(shadowOf(view).wasInvalidated());
		Bitmap b = draw();
		assertEquals(0, count(b, around(at(5, 90), 3), RED));
		assertEquals(0, count(b, around(at(10, 10), 3), RED));
		assertTrue(count(b, around(at(5, 20), 3), RED) > 0);
		assertTrue(count(b, around(at(2, 80), 3), RED) > 0);
		// On the segment from (2, 80) to (5, 20), Y falls 20 per unit of X, so at 4.5 it is 80 −
		// 2.5 · 20 = 30.
		assertTrue("0 -> 2 -> 5 in X order", count(b, around(at(4.5, 30), 3), RED) > 0);
	}

	@Test
	public void zoomWindowMapsTheVisibleRangeAndADragMovesIt() {
		buildChart(0, 10, 7500, 10, 7500, 30, 20000, 30);
		// as OscilloscopeFragment.resetXAxis: the zoom is set while the maximum (10) is still stale
		ChartAxisScale x = area.getDefaultXAxis().getScale();
		x.setInterval(1000, ChartAxisScale.IntervalType.Milliseconds);
		x.setDesiredIntervalCount(10);
		x.setZoom(5000, 10000);
		x.setMaximum(20000);
		// Coefficients are measured across the zoom window from 5000 to 15000, so 7500 gives (7500
		// − 5000) / 10000 = 0.25.
		assertEquals(0, x.valueToCoefficient(5000), 1e-9);
		assertEquals(1, x.valueToCoefficient(15000), 1e-9);
		assertEquals(0.25, x.valueToCoefficient(7500), 1e-9);
		view.setGestureDetector(new ChartGestureListener(view, ChartGestureListener.FLAG_HORIZONTAL_PAN | ChartGestureListener.FLAG_VERTICAL_PAN));
		Bitmap b = draw();
		Rect sb = area.getSeriesBounds();
		// The series steps from 10 to 30 at x = 7500, so that vertical segment crosses Y 20 a
		// quarter of the way across the plot.
		int y20 = at(0, 20).y;
		assertTrue(count(b, around(new Point(sb.left + sb.width() / 4, y20), 3), RED) > 0);

		// a finger moving right by a quarter of the plot shows earlier values
		shadowOf(view).clearWasInvalidated();
		drag(sb.centerX(), sb.centerY(), sb.width() / 4f);
		// A drag of a quarter of the plot width shifts the window a quarter of its size, 2500,
		// towards earlier values, leaving the size unchanged.
		assertEquals(2500, x.getZoomPosition(), 1);
		assertEquals(10000, x.getZoomSize(), 1e-9);
		idle();
		assertTrue(shadowOf(view).wasInvalidated());
		// 7500 now sits at (7500 − 2500) / 10000 = 0.5, which is the centre of the plot.
		assertTrue(count(draw(), around(new Point(sb.centerX(), y20), 3), RED) > 0);

		// the window stays inside the real range
		drag(sb.left + 10, sb.centerY(), sb.width() - 20);
		// A drag of nearly a full width would move the window before 0, so it is expected to stop
		// at 0.
		assertEquals(0, x.getZoomPosition(), 1e-9);
		drag(sb.right - 10, sb.centerY(), -3 * sb.width());
		// A drag three widths to the left is expected to stop at 10000, which is 20000 minus the
		// window size.
		assertEquals(10000, x.getZoomPosition(), 1e-9);
	}

	void drag(float x, float y, float dx) {
		// Sends a down event, then four moves 20 ms apart, each a further quarter of dx, then an
		// up event at dx after 100 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void textAnnotationIsDrawnAtItsSeriesPoint() {
		buildChart();
		// as ConsumptionChartFragment: the mean series, point 0 in insertion order is the rightmost
		ChartSeries mean = new ChartSeries("mean", ChartLineType.class);
		mean.setBackColor(Color.BLUE);
		view.getSeries().add(mean);
		// Points are added at X 8, 6, 4, 2, so point 0 of the mean series is the one at X 8 and is
		// the annotation's anchor.
		for (int x = 8; x >= 2; x -= 2)
			mean.getPoints().addXY(x, 85);
		ShapeDrawable border = new ShapeDrawable(new RectShape());
		border.getPaint().setColor(YELLOW);
		border.getPaint().setStyle(Paint.Style.STROKE);
		border.getPaint().setStrokeWidth(res.getDimension(R.dimen.width_line_grid));
		ShapeDrawable fill = new ShapeDrawable(new RectShape());
		fill.getPaint().setColor(BACK);
		fill.setAlpha(201);
		ChartTextAnnotation note = new ChartTextAnnotation(new LayerDrawable(new Drawable[] { border, fill }), "85.0l/100km");
		note.getTextPaint().setTextSize(res.getDimension(R.dimen.size_text_chart));
		note.setTextColor(YELLOW);
		int offset = res.getDimensionPixelSize(R.dimen.offset_mean_annotation_chart);
		note.setOffset(offset);
		note.setAlignment(Alignment.Center, Alignment.Far);
		note.setPosition(ChartAnnotationPosition.relativeToSeries("mean", 0));
		note.setDrawConnector(false);
		view.getAnnotations().add(note);

		Bitmap b = draw();
		Point anchor = at(8, 85);
		// Searches the whole bitmap, so the result covers the yellow border and the yellow text
		// together.
		Rect box = bounds(b, YELLOW);
		assertFalse("annotation drawn", box.isEmpty());
		assertEquals(anchor.x, box.centerX(), 3);
		// The box is expected to start between the anchor and the anchor plus the offset, so it
		// hangs just below the point. A height under 80 keeps it a single compact label.
		assertTrue("near the point: " + box + " anchor " + anchor, box.top >= anchor.y - 2 && box.top <= anchor.y + offset + 2 && box.height() < 80);
	}

	/** bounds of the pixels near colour. */
	static Rect bounds(Bitmap b, int colour) {
		Rect r = new Rect();
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (near(b.getPixel(x, y), colour))
					r.union(x, y, x + 1, y + 1);
		return r;
	}

	@Test
	public void licenceMessageIsDrawnOverAnEmptyChart() {
		// The oscilloscope layout is shown with no series data at all.
		view = inflate(R.layout.frg_oscilloscope, R.id.chart_oscilloscope);
		Bitmap b = draw();
		Rect ink = new Rect();
		for (int y = 0; y < H; y++)
			for (int x = 0; x < W; x++)
				if (!near(b.getPixel(x, y), BACK))
					ink.union(x, y, x + 1, y + 1);
		// the message is centred and scaled to nearly the whole width
		assertTrue("message at " + ink, ink.width() > 0.8 * W && Math.abs(ink.centerX() - W / 2) < 20 && Math.abs(ink.centerY() - H / 2) < 30
				&& ink.height() < H / 3);
	}

	@Test
	public void legendMeasuresOneRowSoTheAppsOneColumnBoxHoldsItsItems() {
		buildChart();
		// as AccBrakeFragment builds and shows its legend
		ChartLegend legend = new ChartLegend();
		legend.setLayoutMode(ChartLegend.LayoutMode.Vertical);
		legend.setAlignment(ChartLayoutElement.Alignment.Near);
		ShapeDrawable border = new ShapeDrawable(new RectShape());
		border.getPaint().setColor(GRID);
		border.getPaint().setStyle(Paint.Style.STROKE);
		ShapeDrawable fill = new ShapeDrawable(new RectShape());
		fill.getPaint().setColor(BACK);
		fill.setAlpha(201);
		legend.setBackDrawable(new LayerDrawable(new Drawable[] { border, fill }));
		legend.getTextPaint().setTextSize(res.getDimension(R.dimen.size_text_chart));
		legend.getTextPaint().setColor(RED);
		legend.getTextPaint().setFakeBoldText(true);
		view.getLegends().add(legend);
		String[] items = { "Time: 3.50 s", "Distance: 120.25 m" };
		legend.setAdapter(new ChartLegendAdapter.CustomItemsAdapter<>(Arrays.asList(items)));
		// Drawing first lays the legend out, so measure has the state it needs.
		draw();

		Point size = new Point();
		legend.measure(size);
		// Halving the width and doubling the height turns the measured single row of two cells
		// into one column of two rows, the shape the app's box uses.
		size.x /= 2;
		size.y *= 2;
		Paint.FontMetrics fm = legend.getTextPaint().getFontMetrics();
		float widest = legend.getTextPaint().measureText(items[1]), line = fm.descent - fm.ascent;
		assertEquals("one cell is the widest item", widest, size.x, 2);
		assertEquals("two rows", 2 * line, size.y, 3);

		int offset = res.getDimensionPixelSize(R.dimen.offset_mean_annotation_chart);
		Rect a = area.getBounds();
		// The box sits offset to the right of the Y axis strip and offset below the top of the
		// area.
		int left = (int) Math.floor(a.left + area.getDefaultYAxis().getBounds().width() + offset), top = a.top + offset;
		Rect box = new Rect(left, top, left + size.x, top + size.y);
		legend.setBounds(box);
		Bitmap b = draw();
		Rect text = bounds(b, RED);
		// A text height of more than one line shows that both rows were drawn. A width near the
		// widest item shows that the longest item was not clipped.
		assertTrue("items inside " + box + ": " + text, box.contains(text) && text.height() > line && text.width() > widest - 4);
	}
}
