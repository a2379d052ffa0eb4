/*
 * Holds one theme entry's title, subtitle and image URL as public mutable fields. A full
 * constructor and a no-argument one, which leaves all three null, are provided alongside getters
 * and setters.
 */
package app.lorberex;

public class ThemeItem {

 public String title;
 public String subtitle;
 public String imageUrl;

    public ThemeItem(String title, String subtitle, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
    }

    public ThemeItem() {}

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }


    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
