package cn.jiguang.share.android.model;

/** Stand-in for the host share SDK's user profile: the raw reply and the fields a platform fills. */
public class UserInfo {
    private final String originData;
    private String openid;
    private String name;
    private String imageUrl;
    private int gender;

    public UserInfo(String originData) {
        this.originData = originData;
    }

    public String getOriginData() {
        return originData;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** @return 0 unknown, 1 male, 2 female */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }
}
