/*
 * Holds one maze level on a 6 by 6 grid and drives each turn. In a turn the first piece moves one
 * cell, then the second piece chases it for up to two steps, and each step slides on screen over
 * five frames. loadLevel fills in the start cells, the exit and the walls table from levelIndex,
 * and isBlocked reads that table for both pieces. The screen-position getters are also the
 * per-frame tick: each call shrinks the slide offsets, getFirstScreenX runs the chase once the
 * first piece stops, and getSecondScreenX detects a catch or a cleared level and changes phase.
 * isSettled and finishTurn report when the next input or level may begin.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;

public final class Level {
	/**
	 * Zero-based index into levelStarts and levelGoals. getSecondScreenX increments it and saves
	 * it when a level is cleared, so after the last level it reaches 15, one past both tables.
	 */
	static int levelIndex;
	/**
	 * Cell of the first piece, 0..5 on each axis while on the board; the exit step moves it to -1
	 * or 6, just outside.
	 */
	static int firstX;
	static int firstY;
	/**
	 * Cell of the second piece, which changes only through the chase in getFirstScreenX.
	 */
	static int secondX;
	private static int secondY;
	/**
	 * Direction last passed to isBlocked for the first piece, recorded even when that step was
	 * blocked; the exit test compares it with goalDir.
	 */
	private static int lastDir;
	/**
	 * Exit cell and the outward direction that leaves the board through it, copied from levelGoals
	 * by loadLevel.
	 */
	private static int goalX;
	private static int goalY;
	private static int goalDir;
	// 0 playing, 1 caught, 2 level cleared, 3 last level cleared
	private static int phase = 0;
	/**
	 * Pixel position of the top-left of cell (0,0). Cell (x,y) starts at originX + x*cellWidth,
	 * originY + y*cellHeight, so (2,1) starts at 91, 69.
	 */
	private static int originX = 33;
	private static int originY = 40;
	private static int cellWidth = 29;
	private static int cellHeight = 29;
	/**
	 * The wall sprites are 32 px long, a few pixels more than a 29 px cell, so neighbouring pieces
	 * overlap.
	 */
	private static int wallPieceWidth = 6;
	private static int wallPieceHeight = 32;
	private static int hWallWidth = 32;
	private static int hWallHeight = 8;
	/**
	 * Wall flags indexed [x][y][dir] with the direction codes of isBlocked; allocated on the first
	 * loadLevel and cleared on every later one.
	 */
	private static boolean[][][] walls;
	// per level: first x, first y, second x, second y
	private static int[][] levelStarts = {
			{ 2, 2, 5, 3 },
			{ 0, 2, 3, 5 },
			{ 4, 1, 0, 5 },
			{ 5, 1, 1, 5 },
			{ 4, 4, 2, 1 },
			{ 0, 4, 5, 1 },
			{ 5, 2, 5, 4 },
			{ 2, 2, 0, 5 },
			{ 1, 1, 1, 3 },
			{ 2, 1, 5, 1 },
			{ 0, 1, 1, 5 },
			{ 5, 3, 5, 2 },
			{ 3, 0, 5, 3 },
			{ 0, 2, 3, 0 },
			{ 2, 2, 1, 5 }
	};
	// per level: exit x, exit y, exit direction
	private static int[][] levelGoals = {
			{ 5, 3, 1 },
			{ 5, 5, 2 },
			{ 0, 5, 2 },
			{ 1, 0, 0 },
			{ 0, 1, 3 },
			{ 4, 0, 0 },
			{ 5, 3, 1 },
			{ 5, 3, 1 },
			{ 2, 5, 2 },
			{ 0, 0, 3 },
			{ 1, 5, 2 },
			{ 5, 1, 1 },
			{ 5, 3, 1 },
			{ 5, 0, 0 },
			{ 0, 5, 2 }
	};
	/**
	 * Pixel offsets of each sprite from its cell position. A move sets the cell at once and the
	 * offset to about one cell back, then the getters shrink the offset to zero by one step per
	 * call.
	 */
	private static int firstOffsetX = 0;
	private static int firstOffsetY = 0;
	private static int secondOffsetX = 0;
	private static int secondOffsetY = 0;
	/**
	 * Chase steps still owed to the second piece. Each first-piece move sets it to 2, and
	 * getFirstScreenX spends one per attempt whether or not the second piece can move.
	 */
	private static int moveTicks = 0;
	/**
	 * Per-call offset change, shared by both pieces. cellWidth / 5 is 5, so a slide covers 25 px
	 * in five calls.
	 */
	private static int stepX = 0;
	private static int stepY = 0;

	// Returns true when a wall or the board edge blocks a step; dir 0 up, 1 right, 2 down, 3 left.
	static boolean isBlocked(boolean first, int dir) {
		// The second piece's cell is checked unless first is set, and only the first piece's
		// direction is recorded in lastDir.
		int cx = secondX;
		int cy = secondY;
		if (first) {
			cx = firstX;
			cy = firstY;
			lastDir = dir;
		}
		// Board edges block every outward step, including the one through the exit cell, so
		// leaving the board is handled by the goal test in getSecondScreenX and not by an ordinary
		// move.
		if ((cx == 0 && dir == 3) || (cx == 5 && dir == 1) || (cy == 0 && dir == 0)
				|| (cy == 5 && dir == 2)) {
			return true;
		}
		// A wall is read only in the cell being left: a step right from (1,0) reads
		// walls[1][0][1], never walls[2][0][3].
		return walls[cx][cy][dir];
	}

	/**
	 * Draws every set wall flag as a sprite on that cell's edge. A wall stored on both adjacent
	 * cells lands on the same pixels twice: the down wall of (x,y-1) and the up wall of (x,y) both
	 * draw at originY + y*cellHeight - hWallHeight.
	 */
	static void drawWalls(Graphics graphics) {
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				for (int dir = 0; dir < 4; dir++) {
					if (!walls[x][y][dir]) {
						continue;
					}
					// Horizontal walls sit with their bottom on the cell's top edge line, so the
					// up wall of (2,1) is drawn at 91, 61.
					if (dir == 0) {
						SpriteUtil.drawSprite(graphics, "wallh", 0, 0, hWallWidth, hWallHeight, 0, originX +
								(x * cellWidth), originY + (y * cellHeight) - hWallHeight, 0);
					} else if (dir == 1) {
						// Vertical pieces start 5 px above the cell top.
						SpriteUtil.drawSprite(graphics, "wallp", 0, 0, wallPieceWidth, wallPieceHeight, 0,
								originX + ((x + 1) * cellWidth), (originY - 5) + (y * cellHeight), 0);
					} else if (dir == 2) {
						// The bottom edge uses the next row's line, the same y as the up wall of
						// the cell below.
						SpriteUtil.drawSprite(graphics, "wallh", 0, 0, hWallWidth, hWallHeight, 0,
								originX + (x * cellWidth), originY + ((y + 1) * cellHeight) - hWallHeight, 0);
					} else if (dir == 3) {
						// The left edge uses the cell's own x, the same position as the right wall
						// of the cell to its left.
						SpriteUtil.drawSprite(graphics, "wallp", 0, 0, wallPieceWidth, wallPieceHeight, 0,
								originX + (x * cellWidth), (originY - 5) + (y * cellHeight), 0);
					}
				}
			}
		}
	}

	/**
	 * Sets up the level named by levelIndex, which must be 0..14; any other index throws
	 * ArrayIndexOutOfBoundsException at the first table read, before anything changes.
	 */
	public static void loadLevel() {
		firstX = levelStarts[levelIndex][0];
		firstY = levelStarts[levelIndex][1];
		secondX = levelStarts[levelIndex][2];
		secondY = levelStarts[levelIndex][3];
		goalX = levelGoals[levelIndex][0];
		goalY = levelGoals[levelIndex][1];
		goalDir = levelGoals[levelIndex][2];
		if (walls == null) {
			walls = new boolean[6][6][4];
		}
		// The array is reused across levels, so without this clearing the walls of the previous
		// level would remain.
		for (int x = 0; x < 6; x++) {
			for (int y = 0; y < 6; y++) {
				for (int dir = 0; dir < 4; dir++) {
					walls[x][y][dir] = false;
				}
			}
		}
		// Cases are numbered from 1, so case 1 holds the walls for levelIndex 0.
		switch (levelIndex + 1) {
			case 1:
				walls[0][0][1] = true;
				walls[1][0][1] = true;
				walls[1][0][3] = true;
				walls[2][0][2] = true;
				walls[2][0][3] = true;
				walls[5][0][2] = true;
				walls[0][1][1] = true;
				walls[1][1][3] = true;
				walls[2][1][0] = true;
				walls[2][1][1] = true;
				walls[2][1][2] = true;
				walls[3][1][1] = true;
				walls[3][1][3] = true;
				walls[4][1][3] = true;
				walls[5][1][0] = true;
				walls[0][2][1] = true;
				walls[1][2][2] = true;
				walls[1][2][3] = true;
				walls[2][2][0] = true;
				walls[2][2][2] = true;
				walls[4][2][1] = true;
				walls[5][2][2] = true;
				walls[5][2][3] = true;
				walls[1][3][0] = true;
				walls[2][3][0] = true;
				walls[2][3][2] = true;
				walls[3][3][1] = true;
				walls[4][3][1] = true;
				walls[4][3][3] = true;
				walls[5][3][0] = true;
				walls[5][3][3] = true;
				walls[1][4][2] = true;
				walls[2][4][0] = true;
				walls[3][4][1] = true;
				walls[3][4][2] = true;
				walls[4][4][3] = true;
				walls[1][5][0] = true;
				walls[3][5][0] = true;
				break;
			case 2:
				walls[0][0][1] = true;
				walls[1][0][3] = true;
				walls[4][0][1] = true;
				walls[4][0][2] = true;
				walls[5][0][3] = true;
				walls[2][1][2] = true;
				walls[3][1][2] = true;
				walls[4][1][0] = true;
				walls[4][1][2] = true;
				walls[0][2][1] = true;
				walls[1][2][1] = true;
				walls[1][2][3] = true;
				walls[2][2][0] = true;
				walls[2][2][3] = true;
				walls[3][2][0] = true;
				walls[3][2][2] = true;
				walls[4][2][0] = true;
				walls[4][2][2] = true;
				walls[5][2][2] = true;
				walls[0][3][1] = true;
				walls[1][3][1] = true;
				walls[1][3][2] = true;
				walls[1][3][3] = true;
				walls[2][3][3] = true;
				walls[3][3][0] = true;
				walls[3][3][2] = true;
				walls[4][3][0] = true;
				walls[5][3][0] = true;
				walls[0][4][1] = true;
				walls[1][4][0] = true;
				walls[1][4][1] = true;
				walls[1][4][3] = true;
				walls[2][4][1] = true;
				walls[2][4][3] = true;
				walls[3][4][0] = true;
				walls[3][4][3] = true;
				walls[4][4][2] = true;
				walls[5][4][2] = true;
				walls[0][5][1] = true;
				walls[1][5][3] = true;
				walls[2][5][1] = true;
				walls[3][5][3] = true;
				walls[4][5][0] = true;
				walls[5][5][0] = true;
				break;
			case 3:
				walls[0][0][2] = true;
				walls[2][0][1] = true;
				walls[2][0][2] = true;
				walls[3][0][3] = true;
				walls[4][0][2] = true;
				walls[0][1][0] = true;
				walls[1][1][2] = true;
				walls[2][1][0] = true;
				walls[2][1][1] = true;
				walls[2][1][2] = true;
				walls[3][1][1] = true;
				walls[3][1][2] = true;
				walls[3][1][3] = true;
				walls[4][1][0] = true;
				walls[4][1][3] = true;
				walls[5][1][2] = true;
				walls[0][2][1] = true;
				walls[1][2][0] = true;
				walls[1][2][3] = true;
				walls[2][2][0] = true;
				walls[2][2][1] = true;
				walls[2][2][2] = true;
				walls[3][2][0] = true;
				walls[3][2][3] = true;
				walls[4][2][1] = true;
				walls[5][2][0] = true;
				walls[5][2][3] = true;
				walls[0][3][2] = true;
				walls[2][3][0] = true;
				walls[3][3][1] = true;
				walls[4][3][1] = true;
				walls[4][3][2] = true;
				walls[4][3][3] = true;
				walls[5][3][3] = true;
				walls[0][4][0] = true;
				walls[1][4][2] = true;
				walls[4][4][0] = true;
				walls[4][4][1] = true;
				walls[5][4][3] = true;
				walls[1][5][0] = true;
				break;
			case 4:
				walls[3][0][1] = true;
				walls[4][0][3] = true;
				walls[1][1][1] = true;
				walls[2][1][3] = true;
				walls[3][1][2] = true;
				walls[3][2][0] = true;
				walls[1][3][2] = true;
				walls[2][3][2] = true;
				walls[5][3][2] = true;
				walls[0][4][1] = true;
				walls[1][4][0] = true;
				walls[1][4][3] = true;
				walls[2][4][0] = true;
				walls[4][4][2] = true;
				walls[5][4][0] = true;
				walls[0][5][1] = true;
				walls[1][5][3] = true;
				walls[4][5][0] = true;
				break;
			case 5:
				walls[0][0][2] = true;
				walls[0][1][0] = true;
				walls[0][1][1] = true;
				walls[1][1][2] = true;
				walls[1][1][3] = true;
				walls[4][1][2] = true;
				walls[1][2][0] = true;
				walls[1][2][2] = true;
				walls[2][2][1] = true;
				walls[3][2][2] = true;
				walls[3][2][3] = true;
				walls[4][2][0] = true;
				walls[1][3][0] = true;
				walls[2][3][1] = true;
				walls[3][3][0] = true;
				walls[3][3][3] = true;
				walls[5][3][2] = true;
				walls[0][4][2] = true;
				walls[2][4][1] = true;
				walls[2][4][2] = true;
				walls[3][4][3] = true;
				walls[5][4][0] = true;
				walls[5][4][2] = true;
				walls[0][5][0] = true;
				walls[2][5][0] = true;
				walls[5][5][0] = true;
				break;
			case 6:
				walls[4][0][1] = true;
				walls[4][0][2] = true;
				walls[5][0][3] = true;
				walls[1][1][1] = true;
				walls[1][1][2] = true;
				walls[2][1][3] = true;
				walls[3][1][2] = true;
				walls[4][1][0] = true;
				walls[4][1][2] = true;
				walls[0][2][1] = true;
				walls[1][2][0] = true;
				walls[1][2][3] = true;
				walls[2][2][1] = true;
				walls[2][2][2] = true;
				walls[3][2][0] = true;
				walls[3][2][3] = true;
				walls[4][2][0] = true;
				walls[4][2][2] = true;
				walls[1][3][1] = true;
				walls[2][3][0] = true;
				walls[2][3][2] = true;
				walls[2][3][3] = true;
				walls[4][3][0] = true;
				walls[2][4][0] = true;
				walls[2][4][1] = true;
				walls[3][4][1] = true;
				walls[3][4][3] = true;
				walls[4][4][3] = true;
				walls[0][5][1] = true;
				walls[1][5][3] = true;
				break;
			case 7:
				walls[1][0][1] = true;
				walls[1][0][2] = true;
				walls[2][0][2] = true;
				walls[2][0][3] = true;
				walls[4][0][2] = true;
				walls[1][1][0] = true;
				walls[1][1][1] = true;
				walls[2][1][0] = true;
				walls[2][1][2] = true;
				walls[2][1][3] = true;
				walls[3][1][1] = true;
				walls[4][1][0] = true;
				walls[4][1][2] = true;
				walls[4][1][3] = true;
				walls[0][2][1] = true;
				walls[1][2][2] = true;
				walls[1][2][3] = true;
				walls[2][2][0] = true;
				walls[4][2][0] = true;
				walls[1][3][0] = true;
				walls[1][3][2] = true;
				walls[2][3][1] = true;
				walls[2][3][2] = true;
				walls[3][3][1] = true;
				walls[3][3][2] = true;
				walls[3][3][3] = true;
				walls[4][3][2] = true;
				walls[4][3][3] = true;
				walls[1][4][0] = true;
				walls[2][4][0] = true;
				walls[3][4][0] = true;
				walls[4][4][0] = true;
				walls[4][4][2] = true;
				walls[3][5][1] = true;
				walls[4][5][0] = true;
				walls[4][5][3] = true;
				break;
			case 8:
				walls[2][0][1] = true;
				walls[3][0][1] = true;
				walls[3][0][3] = true;
				walls[4][0][2] = true;
				walls[4][0][3] = true;
				walls[1][1][2] = true;
				walls[4][1][0] = true;
				walls[4][1][2] = true;
				walls[0][2][1] = true;
				walls[1][2][0] = true;
				walls[1][2][3] = true;
				walls[3][2][1] = true;
				walls[3][2][2] = true;
				walls[4][2][0] = true;
				walls[4][2][3] = true;
				walls[5][2][2] = true;
				walls[0][3][2] = true;
				walls[1][3][2] = true;
				walls[2][3][1] = true;
				walls[3][3][0] = true;
				walls[3][3][1] = true;
				walls[3][3][3] = true;
				walls[4][3][3] = true;
				walls[5][3][0] = true;
				walls[5][3][2] = true;
				walls[0][4][0] = true;
				walls[0][4][1] = true;
				walls[1][4][0] = true;
				walls[1][4][3] = true;
				walls[3][4][2] = true;
				walls[4][4][2] = true;
				walls[5][4][0] = true;
				walls[3][5][0] = true;
				walls[4][5][0] = true;
				break;
			case 9:
				walls[1][0][2] = true;
				walls[3][0][2] = true;
				walls[1][1][0] = true;
				walls[1][1][1] = true;
				walls[1][1][2] = true;
				walls[2][1][2] = true;
				walls[2][1][3] = true;
				walls[3][1][0] = true;
				walls[3][1][2] = true;
				walls[1][2][0] = true;
				walls[1][2][2] = true;
				walls[2][2][0] = true;
				walls[3][2][0] = true;
				walls[4][2][1] = true;
				walls[4][2][2] = true;
				walls[5][2][3] = true;
				walls[0][3][1] = true;
				walls[1][3][0] = true;
				walls[1][3][1] = true;
				walls[1][3][3] = true;
				walls[2][3][2] = true;
				walls[2][3][3] = true;
				walls[4][3][0] = true;
				walls[5][3][2] = true;
				walls[1][4][2] = true;
				walls[2][4][0] = true;
				walls[2][4][2] = true;
				walls[3][4][2] = true;
				walls[4][4][2] = true;
				walls[5][4][0] = true;
				walls[1][5][0] = true;
				walls[2][5][0] = true;
				walls[2][5][1] = true;
				walls[3][5][0] = true;
				walls[3][5][3] = true;
				walls[4][5][0] = true;
				break;
			case 10:
				walls[0][0][1] = true;
				walls[1][0][3] = true;
				walls[4][0][1] = true;
				walls[5][0][3] = true;
				walls[0][1][2] = true;
				walls[4][1][2] = true;
				walls[0][2][0] = true;
				walls[1][2][2] = true;
				walls[2][2][1] = true;
				walls[2][2][2] = true;
				walls[3][2][3] = true;
				walls[4][2][0] = true;
				walls[5][2][2] = true;
				walls[1][3][0] = true;
				walls[2][3][0] = true;
				walls[5][3][0] = true;
				walls[2][4][1] = true;
				walls[3][4][1] = true;
				walls[3][4][3] = true;
				walls[4][4][2] = true;
				walls[4][4][3] = true;
				walls[4][5][0] = true;
				break;
			case 11:
				walls[1][0][1] = true;
				walls[2][0][3] = true;
				walls[3][0][2] = true;
				walls[1][1][2] = true;
				walls[3][1][0] = true;
				walls[3][1][1] = true;
				walls[3][1][2] = true;
				walls[4][1][3] = true;
				walls[5][1][2] = true;
				walls[1][2][0] = true;
				walls[1][2][2] = true;
				walls[3][2][0] = true;
				walls[3][2][1] = true;
				walls[4][2][2] = true;
				walls[4][2][3] = true;
				walls[5][2][0] = true;
				walls[1][3][0] = true;
				walls[1][3][1] = true;
				walls[2][3][2] = true;
				walls[2][3][3] = true;
				walls[3][3][2] = true;
				walls[4][3][0] = true;
				walls[0][4][1] = true;
				walls[1][4][2] = true;
				walls[1][4][3] = true;
				walls[2][4][0] = true;
				walls[2][4][2] = true;
				walls[3][4][0] = true;
				walls[3][4][2] = true;
				walls[4][4][2] = true;
				walls[1][5][0] = true;
				walls[2][5][0] = true;
				walls[2][5][1] = true;
				walls[3][5][0] = true;
				walls[3][5][3] = true;
				walls[4][5][0] = true;
				break;
			case 12:
				walls[0][0][2] = true;
				walls[3][0][2] = true;
				walls[0][1][0] = true;
				walls[0][1][1] = true;
				walls[1][1][1] = true;
				walls[1][1][3] = true;
				walls[3][1][1] = true;
				walls[2][1][3] = true;
				walls[3][1][0] = true;
				walls[4][1][3] = true;
				walls[1][2][2] = true;
				walls[2][2][2] = true;
				walls[4][2][1] = true;
				walls[5][2][2] = true;
				walls[5][2][3] = true;
				walls[1][3][0] = true;
				walls[1][3][2] = true;
				walls[2][3][0] = true;
				walls[5][3][0] = true;
				walls[0][4][1] = true;
				walls[1][4][0] = true;
				walls[1][4][2] = true;
				walls[1][4][3] = true;
				walls[2][4][1] = true;
				walls[3][4][1] = true;
				walls[3][4][3] = true;
				walls[4][4][1] = true;
				walls[4][4][3] = true;
				walls[5][4][3] = true;
				walls[1][5][0] = true;
				walls[2][5][1] = true;
				walls[3][5][1] = true;
				walls[3][5][3] = true;
				walls[4][5][1] = true;
				walls[4][5][3] = true;
				walls[5][5][3] = true;
				break;
			case 13:
				walls[0][0][1] = true;
				walls[1][0][3] = true;
				walls[5][0][2] = true;
				walls[0][1][1] = true;
				walls[1][1][1] = true;
				walls[1][1][2] = true;
				walls[1][1][3] = true;
				walls[2][1][1] = true;
				walls[2][1][3] = true;
				walls[3][1][3] = true;
				walls[4][1][1] = true;
				walls[5][1][0] = true;
				walls[5][1][3] = true;
				walls[1][2][0] = true;
				walls[1][2][1] = true;
				walls[2][2][3] = true;
				walls[3][2][2] = true;
				walls[4][2][2] = true;
				walls[0][3][1] = true;
				walls[1][3][3] = true;
				walls[3][3][0] = true;
				walls[3][3][1] = true;
				walls[4][3][0] = true;
				walls[4][3][1] = true;
				walls[4][3][3] = true;
				walls[5][3][2] = true;
				walls[5][3][3] = true;
				walls[0][4][1] = true;
				walls[1][4][1] = true;
				walls[1][4][3] = true;
				walls[2][4][1] = true;
				walls[2][4][3] = true;
				walls[3][4][3] = true;
				walls[5][4][0] = true;
				walls[3][5][1] = true;
				walls[4][5][3] = true;
				break;
			case 14:
				walls[0][0][2] = true;
				walls[1][0][2] = true;
				walls[2][0][2] = true;
				walls[0][1][0] = true;
				walls[1][1][0] = true;
				walls[1][1][1] = true;
				walls[2][1][0] = true;
				walls[2][1][2] = true;
				walls[2][1][3] = true;
				walls[5][1][2] = true;
				walls[0][2][1] = true;
				walls[1][2][3] = true;
				walls[2][2][0] = true;
				walls[5][2][0] = true;
				walls[1][3][1] = true;
				walls[1][3][2] = true;
				walls[2][3][1] = true;
				walls[2][3][2] = true;
				walls[2][3][3] = true;
				walls[3][3][1] = true;
				walls[3][3][3] = true;
				walls[4][3][3] = true;
				walls[1][4][0] = true;
				walls[1][4][1] = true;
				walls[2][4][0] = true;
				walls[2][4][3] = true;
				walls[3][4][2] = true;
				walls[4][4][1] = true;
				walls[4][4][2] = true;
				walls[5][4][2] = true;
				walls[5][4][3] = true;
				walls[3][5][0] = true;
				walls[4][5][0] = true;
				walls[5][5][0] = true;
				break;
			case 15:
				walls[0][0][2] = true;
				walls[1][0][2] = true;
				walls[2][0][2] = true;
				walls[3][0][2] = true;
				walls[4][0][2] = true;
				walls[0][1][0] = true;
				walls[0][1][1] = true;
				walls[1][1][0] = true;
				walls[1][1][3] = true;
				walls[2][1][0] = true;
				walls[3][1][0] = true;
				walls[4][1][0] = true;
				walls[5][1][2] = true;
				walls[0][2][2] = true;
				walls[2][2][1] = true;
				walls[2][2][2] = true;
				walls[3][2][1] = true;
				walls[3][2][2] = true;
				walls[3][2][3] = true;
				walls[4][2][2] = true;
				walls[4][2][3] = true;
				walls[5][2][0] = true;
				walls[0][3][0] = true;
				walls[2][3][0] = true;
				walls[2][3][1] = true;
				walls[3][3][0] = true;
				walls[3][3][3] = true;
				walls[4][3][0] = true;
				walls[4][3][2] = true;
				walls[3][4][1] = true;
				walls[4][4][0] = true;
				walls[4][4][3] = true;
				walls[0][5][1] = true;
				walls[1][5][1] = true;
				walls[1][5][3] = true;
				walls[2][5][3] = true;
				break;
			// Not reached for indices 0..14, and any other index has already failed at the table
			// reads above.
			default:
				break;
		}
		// Only phase is reset here; slide offsets, steps and moveTicks are left as they are.
		phase = 0;
	}

	/**
	 * Draws the exit opening outside the board, on the side given by the goal direction, loading
	 * image "exit" plus that direction on each call. It reads levelGoals by the current
	 * levelIndex.
	 */
	static void drawExit(Graphics graphics) {
		int exit = levelGoals[levelIndex][2];
		switch (exit) {
			// Top exit: drawn over the exit column, with its 36 px height ending exactly at
			// originY.
			case 0:
				SpriteUtil.drawImageRegion(graphics, SpriteUtil.loadImage("exit" + exit), 0, 0, 30, 36, 0,
						originX + (levelGoals[levelIndex][0] * cellWidth), originY - 36, 0);
				break;
			// Right exit: drawn just past the last column at x = 33 + 6*29 = 207, and 8 px above
			// the row's top.
			case 1:
				SpriteUtil.drawImageRegion(graphics, SpriteUtil.loadImage("exit" + exit), 0, 0, 30, 40, 0,
						originX + (cellWidth * 6), (originY - 8) + (levelGoals[levelIndex][1] * cellHeight), 0);
				break;
			// Bottom exit: starts at the board's bottom edge, y = 40 + 6*29 = 214.
			case 2:
				SpriteUtil.drawImageRegion(graphics, SpriteUtil.loadImage("exit" + exit), 0, 0, 30, 15, 0,
						originX + (levelGoals[levelIndex][0] * cellWidth), originY + (6 * cellHeight), 0);
				break;
			// Left exit: 30 px wide and ending at originX, so x = 3.
			case 3:
				SpriteUtil.drawImageRegion(graphics, SpriteUtil.loadImage("exit" + exit), 0, 0, 30, 40, 0,
						originX - 30, (originY + (levelGoals[levelIndex][1] * cellHeight)) - 8, 0);
				break;
		}
	}

	/**
	 * Returns the first piece's pixel x for this frame. As a side effect it advances that piece's
	 * horizontal slide and may run one chase step of the second piece.
	 */
	public static int getFirstScreenX() {
		// The offset is a multiple of stepX, so repeated subtraction reaches exactly zero: 25, 20,
		// ..., 0 for a left move.
		if (Level.firstOffsetX != 0) {
			Level.firstOffsetX -= Level.stepX;
		}
		// once the first piece has stopped, the second one chases it
		if ((Level.firstOffsetX == 0) && (Level.moveTicks != 0) && (Level.firstOffsetY == 0) &&
				(Level.secondOffsetY == 0) && (Level.secondOffsetX == 0) && (Level.phase == 0)) {
			// Horizontal steps are tried before vertical ones, each only if it closes the gap and
			// is not blocked. If none is possible, the second piece just turns to face the first.
			if ((Level.firstX > Level.secondX) && (!isBlocked(false, 1))) {
				GameScreen.mummySprite.setRightAnimation(6);
				// The cell changes before the slide starts, so the catch test in getSecondScreenX
				// sees the new cell once the offset reaches zero.
				Level.secondX += 1;
				startSecondMoveX(1);
			} else if ((Level.firstX < Level.secondX) && (!isBlocked(false, 3))) {
				GameScreen.mummySprite.setLeftAnimation(6);
				Level.secondX -= 1;
				startSecondMoveX(3);
			} else if ((Level.firstY > Level.secondY) && (!isBlocked(false, 2))) {
				GameScreen.mummySprite.setDownAnimation(6);
				Level.secondY += 1;
				startSecondMoveY(2);
			} else if ((Level.firstY < Level.secondY) && (!isBlocked(false, 0))) {
				GameScreen.mummySprite.setUpAnimation(6);
				Level.secondY -= 1;
				startSecondMoveY(0);
			} else if (Level.firstX > Level.secondX) {
				GameScreen.mummySprite.setRightAnimation(1);
			} else if (Level.firstX < Level.secondX) {
				GameScreen.mummySprite.setLeftAnimation(1);
			} else if (Level.firstY > Level.secondY) {
				GameScreen.mummySprite.setDownAnimation(1);
			} else if (Level.firstY < Level.secondY) {
				GameScreen.mummySprite.setUpAnimation(1);
			}
			// Decremented even when the second piece could not move, so a blocked chaser loses
			// that step. The new second-piece offset keeps this block from running again until
			// that slide ends.
			Level.moveTicks -= 1;
		}
		// With the first piece at (2,2) and no offset this gives 33 + 58 - 5 = 86.
		return (Level.originX + Level.firstX * Level.cellWidth - 3 - 2) + Level.firstOffsetX;
	}

	/**
	 * Advances the first piece's vertical slide and returns its pixel y; at (2,2) and at rest that
	 * is 40 + 58 - 18 = 80.
	 */
	public static int getFirstScreenY() {
		if (Level.firstOffsetY != 0) {
			Level.firstOffsetY -= Level.stepY;
		}
		return (Level.originY + Level.firstY * Level.cellHeight - 10 - 5 - 2 - 1) + Level.firstOffsetY;
	}

	/**
	 * Returns the second piece's pixel x. Once both pieces are at rest it also settles the turn: a
	 * shared cell is a catch; otherwise, the first piece standing on the exit cell after last
	 * trying the exit direction clears the level.
	 */
	public static int getSecondScreenX() {
		if (Level.secondOffsetX != 0) {
			Level.secondOffsetX -= Level.stepX;
		}
		// The catch is tested first, so it wins if both tests hold. Neither test waits for
		// moveTicks, so either can end the turn between chase steps.
		if ((Level.phase == 0) && (Level.secondOffsetY == 0) && (Level.secondOffsetX == 0) &&
				(Level.firstOffsetX == 0) && (Level.firstOffsetY == 0) &&
				(Level.secondX == Level.firstX) && (Level.secondY == Level.firstY)) {
			// Clearing moveTicks and leaving phase 0 stop any further chase steps.
			Level.moveTicks = 0;
			Level.phase = 1;
			GameScreen.lives -= 1;
		} else if ((Level.phase == 0) && (Level.secondOffsetY == 0) && (Level.secondOffsetX == 0) &&
				(Level.firstOffsetY == 0) && (Level.firstOffsetX == 0) && (Level.firstX == Level.goalX) &&
				(Level.firstY == Level.goalY) && (Level.lastDir == Level.goalDir)) {
			// Index 14 is the fifteenth and last level.
			if (Level.levelIndex == 14) {
				Level.phase = 3;
			} else {
				Level.phase = 2;
				// Odd indices give a life, so clearing the 2nd, 4th, ..., 14th level adds one.
				if (Level.levelIndex % 2 == 1) {
					GameScreen.lives += 1;
				}
			}
			// The first piece then steps one cell off the board through the exit, e.g. from (5,3)
			// with direction 1 to (6,3), and slides out. isBlocked is not consulted here because
			// the edge would stop that step.
			switch (Level.goalDir) {
				case 0:
					GameScreen.playerSprite.setUpAnimation(6);
					Level.firstY -= 1;
					startFirstMoveY(0);
					break;
				case 1:
					GameScreen.playerSprite.setRightAnimation(6);
					Level.firstX += 1;
					startFirstMoveX(1);
					break;
				case 2:
					GameScreen.playerSprite.setDownAnimation(6);
					Level.firstY += 1;
					startFirstMoveY(2);
					break;
				case 3:
					GameScreen.playerSprite.setLeftAnimation(6);
					Level.firstX -= 1;
					startFirstMoveX(3);
					break;
				default:
					break;
			}
			// The index moves on and is saved before the exit slide plays out; a later loadLevel
			// then sets up the next level.
			levelIndex += 1;
			SaveData.getInstance().setStage(Level.levelIndex);
			SaveData.getInstance().onLevelAdvanced();
		}
		// With the second piece at (5,3) and at rest this gives 33 + 145 - 3 = 175.
		return Level.originX + Level.secondX * Level.cellWidth - 3 + Level.secondOffsetX;
	}

	/**
	 * Advances the second piece's vertical slide and returns its pixel y, 15 px above its cell's
	 * top edge.
	 */
	public static int getSecondScreenY() {
		if (Level.secondOffsetY != 0) {
			Level.secondOffsetY -= Level.stepY;
		}
		return (Level.originY + Level.secondY * Level.cellHeight - 10 - 5) + Level.secondOffsetY;
	}

	/**
	 * Starts a horizontal slide of the first piece into a cell already stored in firstX. A left
	 * move (3) gets stepX = 5 and offset 25, so the sprite starts right of the new cell and closes
	 * in; any other direction gets -5 and -25. It also owes the second piece two chase steps.
	 */
	public static void startFirstMoveX(int dir) {
		if (dir == 3) {
			Level.stepX = Level.cellWidth / 5;
		} else {
			// (-29) / 5 truncates toward zero to -5, the same value as -(29 / 5) used for the
			// second piece.
			Level.stepX = -Level.cellWidth / 5;
		}
		Level.moveTicks = 2;
		Level.firstOffsetX = Level.stepX * 5;
	}

	/**
	 * The same slide for the second piece, but moveTicks is left untouched. It overwrites the
	 * shared stepX; the chase gate in getFirstScreenX calls it only once both first-piece offsets
	 * are zero.
	 */
	private static void startSecondMoveX(int dir) {
		if (dir == 3) {
			Level.stepX = Level.cellWidth / 5;
		} else {
			Level.stepX = -(Level.cellWidth / 5);
		}
		Level.secondOffsetX = Level.stepX * 5;
	}

	/**
	 * Vertical counterpart: up (0) gives stepY = 5 and offset 25, starting the sprite below the
	 * new cell; any other direction gives -5 and -25.
	 */
	public static void startFirstMoveY(int direction) {
		if (direction == 0) {
			Level.stepY = Level.cellHeight / 5;
		} else {
			Level.stepY = -(Level.cellHeight / 5);
		}
		Level.moveTicks = 2;
		Level.firstOffsetY = Level.stepY * 5;
	}

	/**
	 * Vertical slide for the second piece; as with the horizontal one, moveTicks is left to the
	 * caller.
	 */
	private static void startSecondMoveY(int direction) {
		if (direction == 0) {
			Level.stepY = Level.cellHeight / 5;
		} else {
			Level.stepY = -Level.cellHeight / 5;
		}
		Level.secondOffsetY = Level.stepY * 5;
	}

	/**
	 * True only while playing, with both pieces still and no chase steps owed, i.e. when a new
	 * move may be taken.
	 */
	public static boolean isSettled() {
		return (Level.phase == 0) && (Level.firstOffsetY == 0) && (Level.secondOffsetY == 0) &&
				(Level.firstOffsetX == 0) && (Level.secondOffsetX == 0) && (Level.moveTicks == 0);
	}

	/**
	 * After a clear (phase 2 or 3), returns true once the exit slide has finished and zeroes
	 * moveTicks, which the exit step had set to 2. Otherwise it returns false and changes nothing.
	 */
	public static boolean finishTurn() {
		if ((!((Level.phase == 2) || (Level.phase == 3))) || (Level.firstOffsetX != 0) || (Level.firstOffsetY != 0) ||
				(Level.secondOffsetY != 0) || (Level.secondOffsetX != 0)) {
			return false;
		}
		Level.moveTicks = 0;
		return true;
	}

	/**
	 * While the first piece is caught, the caught sprite is drawn in its place.
	 */
	static boolean isPlayerHidden() {
		return Level.phase == 1;
	}

	public static int getPhase() {
		return Level.phase;
	}
}
