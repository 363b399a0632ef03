/*
 * Places items on an elliptical arc in front of the viewer, with x = 9·sin(angle) and z =
 * −8·cos(angle). Column angles are spread evenly over π/7, centred on straight ahead, and rows
 * step 1.8 apart so that row 0 sits highest. The default table is built once at class load, and
 * the overload builds a grid of any size shifted nearer and lower.
 */
package com.dortenia.vr.panorama.utils;

import org.rajawali3d.math.vector.Vector3;

public class LocationUtil
{
	//横向item个数
	public static int PAGE_ROW_ITEM_COUNT = 2;
	//竖向item个数
	public static int PAGE_COL_ITEM_COUNT = 4;
	/**
	 * Computed once at class load (2 × 4 = 8), so later changes to the non-final counts update
	 * neither this nor ITEM_COORD_TABLE.
	 */
	public static final int PAGE_ITEM_COUNT = PAGE_ROW_ITEM_COUNT * PAGE_COL_ITEM_COUNT; // Item的个数
	public static final float ITEM_RADIUS_X = 9f; // Item坐标x轴半径
	public static final float ITEM_RADIUS_Z = 8f; // Item坐标Z轴半径
    public static final float ITEM_COORD_Y_SPACE = 1.8f; // Item之间的竖直方向间距
	public static final double ITEM_MAX_ANGLE = Math.PI / 7;//最大角度
	public static final Vector3[][] ITEM_COORD_TABLE = calItemCoordTable();

	//线性图的item坐标
	public static final Vector3[] ITEM_POSITION = new Vector3[] { new Vector3(-2.2, -0.19999999999999996, -6.299423297454589),
			new Vector3(-0.75, -0.19999999999999996, -6.477630377449441), new Vector3(0.75, -0.19999999999999996, -6.477630377449441),
			new Vector3(2.2, -0.19999999999999996, -6.299423297454589) };
	
	/**
	 * 计算所有Item的空间坐标
	 */
	public static Vector3[][] calItemCoordTable()
	{
		Vector3[][] itemCoordTable = new Vector3[PAGE_ROW_ITEM_COUNT][PAGE_COL_ITEM_COUNT];

		double eachItemAngle = ITEM_MAX_ANGLE / (PAGE_COL_ITEM_COUNT - 1);
		for (int i = 0; i < PAGE_ROW_ITEM_COUNT; i++)
		{
			for (int j = 0; j < PAGE_COL_ITEM_COUNT; j++)
			{
			    // With 4 columns the step is π/21, so j = 0 gives angle −π/14, x ≈ −2.00 and z ≈
			    // −7.80, while row 0 gets y = 1.8·1 − 0.8 = 1.0 and row 1 gets −0.8.
			    itemCoordTable[i][j] = new Vector3((ITEM_RADIUS_X * Math.sin(-(ITEM_MAX_ANGLE / 2) + j * eachItemAngle)),
						(ITEM_COORD_Y_SPACE * (PAGE_ROW_ITEM_COUNT -  (i + 1)) - 0.8),
						(-ITEM_RADIUS_Z * Math.cos(-(ITEM_MAX_ANGLE / 2) + j * eachItemAngle)));
			}
		}
		return itemCoordTable;
	}
	
	/**
	 * 计算所有Item的空间坐标
	 * @param rowItemCount 行数
	 * @param colItemCount 列数
	 */
	public static Vector3[][] calItemCoordTable(int rowItemCount, int colItemCount)
	{
		Vector3[][] itemCoordTable = new Vector3[rowItemCount][colItemCount];
		double everyItemAngle;
		// With one column the single item sits at −π/14, the left end of the arc rather than its
		// centre.
		if(colItemCount <= 1)//避免分母为0
		{
			everyItemAngle = 0;
		} else
		{
			everyItemAngle = ITEM_MAX_ANGLE / (colItemCount - 1);
		}

		for (int i = 0; i < rowItemCount; i++)
		{
			for (int j = 0; j < colItemCount; j++)
			{
				itemCoordTable[i][j] = new Vector3((ITEM_RADIUS_X * Math.sin(-(ITEM_MAX_ANGLE / 2) + j * everyItemAngle)),
						(ITEM_COORD_Y_SPACE * (rowItemCount -  (i + 1)) - 0.8),
						(-ITEM_RADIUS_Z * Math.cos(-(ITEM_MAX_ANGLE / 2) + j * everyItemAngle)));
				// Moves the point in place, so (−2.00, 1.0, −7.80) becomes (−2.00, 0.8, −5.30).
				itemCoordTable[i][j].add(0, -0.2, 2.5);
			}
		}
		return itemCoordTable;
	}
}
