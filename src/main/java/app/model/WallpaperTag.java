package app.model;

/**
 * 壁纸标签信息
 */

public class WallpaperTag {
    public String name; //标签名字
    public String id; // 标签id
    public int weight; // 权重
    /**
     * Wallpaper.parse never fills color or icon, so there they stay null.
     */
    public String color;
    public String icon;
}
