package com.baidu.netprotocol;

import com.baidu.shucheng.modularize.bean.TasksBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * The welfare tab's page as the server sends it: the user's assets, the week's sign-in state with
 * its draw list and sign tasks, the banners, the scrolling messages and the reading tasks. A sign
 * answers a {@link SignInfoBean} alone.
 */
public class WelfareSignBean {

    private String title;
    private String bottom_tip;
    private String sign_gif;
    private Config config;
    private AssetInfoBean asset_info;
    private SignInfoBean sign_info;
    private List<DrawListBean> draw_list;
    private List<BannerBean> left_banner;
    private List<BannerBean> right_banner;
    private List<BannerBean> welfare_banner;
    private List<String> marquee;
    private List<TasksBean> tasks;

    /** Null when the text is no welfare JSON. */
    public static WelfareSignBean getIns(String json) {
        try {
            return new Gson().fromJson(json, WelfareSignBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getBottom_tip() {
        return bottom_tip;
    }

    public String getSign_gif() {
        return sign_gif;
    }

    public Config getConfig() {
        return config;
    }

    public AssetInfoBean getAsset_info() {
        return asset_info;
    }

    public SignInfoBean getSign_info() {
        return sign_info;
    }

    public List<DrawListBean> getDraw_list() {
        return draw_list;
    }

    public List<BannerBean> getLeft_banner() {
        return left_banner;
    }

    public List<BannerBean> getRight_banner() {
        return right_banner;
    }

    public List<BannerBean> getWelfare_banner() {
        return welfare_banner;
    }

    public List<String> getMarquee() {
        return marquee;
    }

    public List<TasksBean> getTasks() {
        return tasks;
    }

    /** The VIP line under the header: its text, icon and link. */
    public static class Config {
        private String text;
        private String img;
        private String url;

        public String getText() {
            return text;
        }

        public String getImg() {
            return img;
        }

        public String getUrl() {
            return url;
        }
    }

    /** One day of the week's draw list: imgType 1 gift, 2 gold, 3 gift; signType -1 missed, -2 closed, 0 to make up, 1 signed. */
    public static class DrawListBean {
        private int imgType;
        private int signType;
        private int drawStatus;
        private int needDays;

        public int getImgType() {
            return imgType;
        }

        public int getSignType() {
            return signType;
        }

        public int getDrawStatus() {
            return drawStatus;
        }

        public int getNeedDays() {
            return needDays;
        }
    }

    /** A banner image and where it leads. */
    public static class BannerBean {
        private String img;
        private String oriLink;

        public String getImg() {
            return img;
        }

        public String getOriLink() {
            return oriLink;
        }
    }

    /** The user's gift coupons, gold coins and cash (cash in hundredths). */
    public static class AssetInfoBean {
        private AssetBean gift;
        private AssetBean coin;
        private AssetBean cash;

        public AssetBean getGift() {
            return gift;
        }

        public AssetBean getCoin() {
            return coin;
        }

        public AssetBean getCash() {
            return cash;
        }

        public static class AssetBean {
            private int value;
            private String label;
            private String text;
            private String protocol;

            public int getValue() {
                return value;
            }

            public String getLabel() {
                return label;
            }

            public String getText() {
                return text;
            }

            public String getProtocol() {
                return protocol;
            }
        }
    }

    /** The sign-in state: signed today or not, the days signed this week, the sign tasks, and a sign's result. */
    public static class SignInfoBean {
        private int is_sign;
        private int today;
        private int sign_count;
        private int replenish_days;
        private SignBean sign;
        private List<SignTaskBean> sign_task;

        public boolean isSigned() {
            return is_sign == 1;
        }

        /** Today's place in the week (1 to 7). */
        public int getToday() {
            return today;
        }

        public int getSign_count() {
            return sign_count;
        }

        public int getReplenish_days() {
            return replenish_days;
        }

        public SignBean getSign() {
            return sign;
        }

        public List<SignTaskBean> getSign_task() {
            return sign_task;
        }

        public static class SignBean {
            private SuccessBean success;

            public SuccessBean getSuccess() {
                return success;
            }
        }

        /** A reward for signing "goal" days: status 1 not reached, 2 to receive, 3 received. */
        public static class SignTaskBean {
            private int goal;
            private int bonus;
            private int status;
            private int extGoldCoin;

            public int getGoal() {
                return goal;
            }

            public int getBonus() {
                return bonus;
            }

            public int getStatus() {
                return status;
            }

            public int getExtGoldCoin() {
                return extGoldCoin;
            }
        }
    }

    /** A sign's result: its words, an extra line with a link, and books to read. */
    public static class SuccessBean {
        private String intro;
        private ExtraIntroBean extraIntro;
        private List<BookListBean> book_list;

        public String getIntro() {
            return intro;
        }

        public ExtraIntroBean getExtraIntro() {
            return extraIntro;
        }

        public List<BookListBean> getBook_list() {
            return book_list;
        }

        public static class ExtraIntroBean {
            private String text;
            private String url;

            public String getText() {
                return text;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class BookListBean {
            private String bookid;
            private String bookname;
            private String authorname;
            private String frontcover;

            public String getBookid() {
                return bookid;
            }

            public String getBookname() {
                return bookname;
            }

            public String getAuthorname() {
                return authorname;
            }

            public String getFrontcover() {
                return frontcover;
            }
        }
    }
}
