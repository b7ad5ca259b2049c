package app.model;

/**
 * Same fields as WallpaperTag; weight is 0 when unset.
 */
public class ResourceTag {
    public String name; //标签名字
    public String id; // 标签id

    public String color; //标签颜色
    public String icon;
    public int weight; // 权重
}
