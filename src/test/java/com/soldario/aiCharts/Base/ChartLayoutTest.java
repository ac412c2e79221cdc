/*
 * Checks layout geometry in isolation and through rendering: rotated text boxes, polar pixel round
 * trips, chart type compatibility, side-by-side slots for stacked series, a radar fill and the
 * placement of title text. The rendering tests draw a ChartEngine into a 400 x 400 bitmap and
 * locate features by colour with ink().
 */
package com.soldario.aiCharts.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;

import com.soldario.aiCharts.Enums.CoordinateSystem;
import com.soldario.aiCharts.Types.ChartColumnType;
import com.soldario.aiCharts.Types.ChartLineType;
import com.soldario.aiCharts.Types.ChartRadarAreaType;
import com.soldario.aiCharts.Types.ChartRoseType;
import com.soldario.aiCharts.Types.ChartStackedColumnType;
import com.soldario.aiCharts.Types.ChartTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** Where an area puts its series, labels and titles, and how it maps pixels back to values. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartLayoutTest {

	@Test
	public void rotatedLabelBoxIsTheSameForNegativeAndObtuseAngles() {
		Paint paint = new Paint();
		paint.setTextSize(20);
		PointF at45 = new PointF(), other = new PointF();
		ChartGraph.measureText("Label", paint, 45, at45);
		for (float angle : new float[] { -45, 135 }) {
			ChartGraph.measureText("Label", paint, angle, other);
			// A rotated box's width and height depend only on the absolute sine and cosine of the
			// angle, and these are the same for 45, -45 and 135 degrees.
			assertEquals(at45.x, other.x, 1e-3);
			assertEquals(at45.y, other.y, 1e-3);
		}
	}

	@Test
	public void polarPixelsMapBackToTheirValues() {
		ChartAxis x = new ChartAxis(ChartAxis.Position.Bottom), y = new ChartAxis(ChartAxis.Position.Left);
		// X acts as the angle, over 0..360, and Y as the radius, over 0..50. The values 100 and
		// 300 lie on either side of 180.
		x.getScale().setRange(0, 360);
		y.getScale().setRange(0, 50);
		ChartTransform polar = ChartTransform.create(CoordinateSystem.Polar, new Rect(0, 0, 300, 200), x, y);
		PointF p = new PointF();
		for (double value : new double[] { 100, 300 }) {
			polar.getPoint(value, 20, p);
			assertEquals(value, polar.getX(p.x, p.y), 1e-3);
			assertEquals(20, polar.getY(p.x, p.y), 1e-3);
		}
	}

	@Test
	public void typesDifferingInTheIndexedFlagAreIncompatible() {
		// The radar area and rose types are expected to be incompatible, while the default type
		// and the line type are compatible.
		assertFalse(ChartType.isCompatible(ChartTypes.get(ChartRadarAreaType.class), ChartTypes.get(ChartRoseType.class)));
		assertTrue(ChartType.isCompatible(ChartTypes.getDefault(), ChartTypes.get(ChartLineType.class)));
	}

	@Test
	public void stacksOfDifferentGroupsSitSideBySide() {
		ArrayList<ChartSeries> series = new ArrayList<>();
		// Two series share group a and one is in group b.
		for (String group : new String[] { "a", "a", "b" }) {
			ChartSeries s = new ChartSeries(ChartStackedColumnType.class);
			s.setAttribute(ChartStackedColumnType.STACK_GROUP, group);
			series.add(s);
		}
		ChartSeriesOrderManager order = new ChartSeriesOrderManager();
		order.refresh(series, true);
		// One stacking depth with two side-by-side slots. Group a takes slot 0 and group b takes
		// slot 1.
		assertEquals(1, order.getDepth());
		assertEquals(2, order.getSbsSize(series.get(2)));
		assertEquals(0, order.getSbsIndex(series.get(1)));
		assertEquals(1, order.getSbsIndex(series.get(2)));
	}

	/**
	 * Opaque colours that the pixel search looks for. Nothing else drawn in these tests uses them.
	 */
	static final int RED = 0xFFF44336, BLUE = 0xFF2196F3;

	/** the chart drawn into a 400 x 400 bitmap. */
	static Bitmap draw(ChartEngine chart) {
		Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap), new Rect(0, 0, 400, 400));
		return bitmap;
	}

	/** bounds of the pixels of colour c (nearly) in r. */
	static Rect ink(Bitmap b, Rect r, int c) {
		// Collects every pixel whose summed red, green and blue difference from c is under 60,
		// ignoring alpha. The region is clipped to the bitmap, and the result is an empty Rect
		// when nothing matches.
		Rect result = new Rect();
		for (int y = Math.max(0, r.top); y < Math.min(b.getHeight(), r.bottom); y++)
			for (int x = Math.max(0, r.left); x < Math.min(b.getWidth(), r.right); x++) {
				int p = b.getPixel(x, y);
				if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c)) + Math.abs(Color.blue(p) - Color.blue(c)) < 60)
					result.union(x, y, x + 1, y + 1);
			}
		return result;
	}

	@Test
	public void radarAreaClosesOverItsIndexedPoints() {
		ChartEngine chart = new ChartEngine(null);
		ChartArea area = new ChartArea();
		chart.getAreas().add(area);
		ChartSeries radar = new ChartSeries(ChartRadarAreaType.class);
		radar.setBackColor(RED);
		chart.getSeries().add(radar);
		// stored X values other than the list positions 0..3 that indexed mode plots at
		for (double x : new double[] { 2, 5, 6, 9 })
			radar.getPoints().addXY(x, 5);
		Bitmap b = draw(chart);
		Rect sb = area.getSeriesBounds();
		// r is an eighth of the plot's shorter side. Each probe square spans from r to 2r away
		// from the centre, towards the upper right and the upper left.
		int r = Math.min(sb.width(), sb.height()) / 8;
		// both halves of the diamond are filled
		assertFalse(ink(b, new Rect(sb.centerX() + r, sb.centerY() - 2 * r, sb.centerX() + 2 * r, sb.centerY() - r), RED).isEmpty());
		assertFalse(ink(b, new Rect(sb.centerX() - 2 * r, sb.centerY() - 2 * r, sb.centerX() - r, sb.centerY() - r), RED).isEmpty());
	}

	@Test
	public void titleTextStaysBesideItsImage() {
		ChartEngine chart = new ChartEngine(null);
		ChartTitle title = new ChartTitle("Title");
		title.getTextPaint().setColor(RED);
		title.getTextPaint().setTextSize(20);
		ShapeDrawable image = new ShapeDrawable();
		image.getPaint().setColor(BLUE);
		image.setIntrinsicWidth(30);
		image.setIntrinsicHeight(30);
		title.setDrawable(image);
		chart.getTitles().add(title);
		for (String align : new String[] { "Near", "Far" }) {
			// Sets the title's valign value to Near and then to Far through an attribute set,
			// drawing once for each.
			title.inflateAttributes(null, "valign", 0, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, align).build());
			Bitmap b = draw(chart);
			// The title's bounds are read after drawing. Red ink marks the text and blue ink marks
			// the image.
			Rect bounds = title.m_bounds, text = ink(b, bounds, RED), img = ink(b, bounds, BLUE);
			// The text must appear, no red may appear below the title's bounds, and the text box
			// must sit wholly above or wholly below the image, never overlapping it vertically.
			assertTrue(align + ": " + text + " in " + bounds + " beside " + img, !text.isEmpty() && ink(b, new Rect(0, bounds.bottom, 400, 400), RED).isEmpty()
					&& (text.top >= img.bottom || text.bottom <= img.top));
		}
	}
}
