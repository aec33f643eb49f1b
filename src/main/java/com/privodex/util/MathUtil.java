/*
 * The same geometry helpers as JBMath with identical formulas, plus conversions between degrees
 * and radians. getDegreeBetween returns radians, so toDegree is needed to get degrees.
 */
package com.privodex.util;

import android.graphics.PointF;

import java.util.ArrayList;

public class MathUtil {

	//
	// 	@brief
	//		각도를 구한다. (라디안)
	//
	public static double getDegreeBetween(PointF p1, PointF p2) {
		
		// Adding 2π to negative atan2 results gives [0, 2π), so p2 directly above p1 on screen
		// (smaller y) gives 3π/2.
		double angle = Math.atan2(p2.y - p1.y, p2.x - p1.x);
		if (angle < 0)
			angle += Math.PI * 2;
		
		return angle;
	}
	
	public static double getDistanceBetween(PointF p1, PointF p2) {
		
		double distance = Math.sqrt(Math.pow(p2.x - p1.x, 2) + Math.pow(p2.y - p1.y, 2));
		
		return distance;
	}
	
	public static PointF getPointFrom(PointF start, double distance, double angle) {
		
		PointF resultPoint = new PointF((float)(start.x + Math.cos(angle) * distance),
												(float)(start.y + Math.sin(angle) * distance));
		return resultPoint;
	}
	
	public static double toDegree(double radian) {
		// For example, π/2 gives 90 and 3π/2 gives 270.
		return radian * 180 / Math.PI;
	}
	
	public static double toRadian(double degree) {
		return degree / 180 * Math.PI;
	}

	// p2 를 통과하는 라인에서 시작점을 중심으로 p2 포인트 길이의 scale 길이 만큼 떨어진 좌표
	public static PointF getPointOnLine(PointF p1, PointF p2, float scale) {

		float dirX = p1.x > p2.x ? -1 : 1;
		float dirY = p1.y > p2.y ? -1 : 1;

		float distX = Math.abs(p1.x - p2.x);
		float distY = Math.abs(p1.y - p2.y);

		// dir times dist is just p2 - p1 per axis, so scale 1 returns p2 and scale 2 gives the
		// point whose midpoint with p1 is p2.
		return new PointF(p1.x + (dirX * distX) * scale, p1.y + (dirY * distY) * scale);
	}

	public static PointF getPointOnLineWithDistance(PointF p1, PointF p2, float distance) {
		float dirX = p1.x > p2.x ? -1 : 1;
		float dirY = p1.y > p2.y ? -1 : 1;

		float distX = Math.abs(p1.x - p2.x);
		float distY = Math.abs(p1.y - p2.y);

		// Only the direction survives on each axis, so each moving coordinate shifts by the full
		// distance. p1 (10,10), p2 (10,0) and distance 5 give (10,5).
		distX = (distX == 0) ? 0 : 1;
		distY = (distY == 0) ? 0 : 1;

		return new PointF(p1.x + (dirX * distX) * distance, p1.y + (dirY * distY) * distance);
	}

	// 1/4 원호를 cubic bezier 로 그리기 위한 시작점, 조절점 2개, 끝점
	public static ArrayList<PointF> makeCubicRoundPoints(PointF startP, PointF endP) {
		ArrayList<PointF> resultP = new ArrayList<>();
		resultP.add(startP);

		PointF p1, p2;

		float calR = 0.551784f;

		// Same-sign x and y steps put the first control horizontally from startP; otherwise it is
		// placed vertically. Either way the curve leaves startP along one axis and reaches endP
		// along the other.
		if( (startP.x < endP.x && startP.y < endP.y) ||
			(startP.x > endP.x && startP.y > endP.y) ) {

			p1 = new PointF(startP.x + ((endP.x - startP.x) * calR), startP.y);
			p2 = new PointF(endP.x, endP.y + ((startP.y - endP.y) * calR));
		}
		else {

			p1 = new PointF(startP.x, startP.y + ((endP.y - startP.y) * calR));
			p2 = new PointF(endP.x + ((startP.x - endP.x) * calR), endP.y);
		}

		resultP.add(p1);
		resultP.add(p2);
		resultP.add(endP);

		return resultP;
	}
	
}
