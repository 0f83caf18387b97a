/*
 * Holds a name and a BCID string, both set only in the constructor, plus a selected flag that
 * starts false and changes only through setSelected.
 */
package elmeto.co.uk.croppicker;

public class SWModel {
    private String name;
    private String BCID;
    private boolean selected;

    public SWModel(String pBCID, String pName) {
        this.BCID=pBCID;
        this.name=pName;
    }

    public String getName() {
        return name;
    }

    public String getBCID() {
        return this.BCID;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
