/*
 * A fixed, gravity-free body the size of one grid cell, tagged with its row, column and type; only
 * row and column can be read back.
 */
package game.level;

import app.collision.GameActor;

public class GridCell extends GameActor {

    private int row;
    private int column;

    private int type;

    public GridCell(float width, float height, int row, int column, int type) {
        setBodySize(width, height);
        setMovable(false);
        setGravityScale(0);

        this.row = row;
        this.column = column;
        this.type = type;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
