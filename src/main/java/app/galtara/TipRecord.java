/*
 * Holds one tip's id, position and title together with a visible flag and a selected flag. A new
 * record starts visible and unselected. Either flag can change later through its setter or its
 * public field.
 */
package app.galtara;

public class TipRecord {
    public long id;
    public int position;
    public String title;
    public boolean selected;
    public boolean visible;

    public long getId() {
        return id;
    }

    public TipRecord(long id, int position, String title) {
        this.id = id;
        this.position = position;
        this.title = title;
        // selected is not assigned here, so it keeps Java's default of false.
        visible = true;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public void setVisible(boolean isVisible) {
        this.visible = isVisible;
    }
}
