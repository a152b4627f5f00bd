package com.baidu.netprotocol;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.List;

/**
 * The daily sign-in page as the server sends it: the sign (state, week, reward levels and the
 * result of a sign just made), the sign tasks, the recommendations, the activity picture and the
 * reward-video offer.
 */
public class SignedNewBean {
    private SignBean sign;
    private List<TaskBean> task;
    private RecommendBean recommend;
    private TaskDrawBean task_img_info;
    private SignedAdConfBean ad;

    /** Null when the text is no sign-in JSON. */
    public static SignedNewBean getIns(String json) {
        try {
            return new Gson().fromJson(json, SignedNewBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public SignBean getSign() {
        return sign;
    }

    public List<TaskBean> getTask() {
        return task;
    }

    public RecommendBean getRecommend() {
        return recommend;
    }

    public TaskDrawBean getTask_img_info() {
        return task_img_info;
    }

    public SignedAdConfBean getAd() {
        return ad;
    }

    /** status 0: signed just now; count: days this week; the week's draw list and the reward levels. */
    public static class SignBean {
        private int status;
        private int count;
        private int cumulative_count;
        private int total_amount;
        private int gold_coin_amount;
        private int my_total_gift;
        private int my_total_gold_coin;
        private int this_week_forget_day_num;
        private int last_week_forget_day_num;
        private List<DrawListBean> draw_list;
        private List<UserSignDrawInfoBean> user_sign_draw_info;
        private SuccessBean success;

        public int getStatus() {
            return status;
        }

        public int getCount() {
            return count;
        }

        public int getCumulative_count() {
            return cumulative_count;
        }

        public int getTotal_amount() {
            return total_amount;
        }

        public int getGold_coin_amount() {
            return gold_coin_amount;
        }

        public int getMy_total_gift() {
            return my_total_gift;
        }

        public int getMy_total_gold_coin() {
            return my_total_gold_coin;
        }

        public int getThis_week_forget_day_num() {
            return this_week_forget_day_num;
        }

        public int getLast_week_forget_day_num() {
            return last_week_forget_day_num;
        }

        public List<DrawListBean> getDraw_list() {
            return draw_list;
        }

        public List<UserSignDrawInfoBean> getUser_sign_draw_info() {
            return user_sign_draw_info;
        }

        public SuccessBean getSuccess() {
            return success;
        }

        /** A day of the week: img_type 1 coupons, 2 gold, 3 box; sign_type -1 not yet, 0 missed, 1 signed. */
        public static class DrawListBean {
            private int img_type;
            private int sign_type;
            private int ext_gold_coin;

            public int getImg_type() {
                return img_type;
            }

            public int getSign_type() {
                return sign_type;
            }

            public int getExt_gold_coin() {
                return ext_gold_coin;
            }
        }

        /** A reward level: its need and done days, its words and date. */
        public static class UserSignDrawInfoBean {
            private int need_days;
            private int done_days;
            private String recommendation;
            private String date;

            public int getNeed_days() {
                return need_days;
            }

            public int getDone_days() {
                return done_days;
            }

            public String getRecommendation() {
                return recommendation;
            }

            public String getDate() {
                return date;
            }
        }

        /** The result of a sign just made. */
        public static class SuccessBean {
            private String intro;
            private String extra_intro;
            private BannerBean banner;
            private DrawIntroBean draw_intro;
            private List<BookListBean> book_list;

            public String getIntro() {
                return intro;
            }

            public String getExtra_intro() {
                return extra_intro;
            }

            public BannerBean getBanner() {
                return banner;
            }

            public DrawIntroBean getDraw_intro() {
                return draw_intro;
            }

            public List<BookListBean> getBook_list() {
                return book_list;
            }

            /** A banner picture and its link. */
            public static class BannerBean {
                private String img;
                private String ori_link;

                public String getImg() {
                    return img;
                }

                public String getOri_link() {
                    return ori_link;
                }
            }

            /** The prize draw the sign opens. */
            public static class DrawIntroBean {
                private String content;
                private int need_days;

                public String getContent() {
                    return content;
                }

                public int getNeed_days() {
                    return need_days;
                }
            }

            /** A book to read. */
            public static class BookListBean {
                private String bookid;
                private String bookname;
                private String frontcover;

                public String getBookid() {
                    return bookid;
                }

                public String getBookname() {
                    return bookname;
                }

                public String getFrontcover() {
                    return frontcover;
                }
            }
        }
    }

    /** A sign task: reward "bonus" for "goal" days; status 1 not reached, 2 to receive, 3 received. */
    public static class TaskBean {
        private int goal;
        private int bonus;
        private int status;
        private int ext_gold_coin;

        public int getGoal() {
            return goal;
        }

        public int getBonus() {
            return bonus;
        }

        public int getStatus() {
            return status;
        }

        public int getExt_gold_coin() {
            return ext_gold_coin;
        }
    }

    /** Recommendation pictures at the top, middle and bottom of the page. */
    public static class RecommendBean {
        private List<RecommendItemBean> top;
        private List<RecommendItemBean> middle;
        private List<RecommendItemBean> bottom;

        public List<RecommendItemBean> getTop() {
            return top;
        }

        public List<RecommendItemBean> getMiddle() {
            return middle;
        }

        public List<RecommendItemBean> getBottom() {
            return bottom;
        }

        /** A picture and its link. */
        public static class RecommendItemBean {
            private String img;
            private String oriLink;

            public String getImg() {
                return img;
            }

            public String getOriLink() {
                return oriLink;
            }
        }
    }

    /** The activity picture (its size decides its height) and its link. */
    public static class TaskDrawBean {
        private String img;
        private int width;
        private int height;
        private String url;

        public String getImg() {
            return img;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getUrl() {
            return url;
        }
    }
}
