/*
 * Holds a quick-jump configuration response: a result code, an error message and a list of game
 * jump items. Each item has a key, a name, a function type, one jump detail and a list of rule
 * details. JumpDetailBean is Parcelable, so a detail can be written into a Parcel and rebuilt from
 * it. Several getters return defaults instead of null, so callers can iterate or read fields
 * without checking for null.
 */
package com.teltatra.sdk.allin.plugin.quickjump.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class QuickJumpConfigBean {

    private String error_msg;
    private int result;
    private List<GameJumpItemBean> game_jump_conf;

    /**
     * Returns a new empty list when the field is null. That list is not stored, so adding to it
     * does not change this bean.
     */
    public List<GameJumpItemBean> getGameJumpConfWrapper() {
        if (game_jump_conf == null) {
            return new ArrayList<>();
        }
        return game_jump_conf;
    }

    public String getError_msg() {
        return error_msg;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public List<GameJumpItemBean> getGame_jump_conf() {
        return game_jump_conf;
    }

    public void setGame_jump_conf(List<GameJumpItemBean> game_jump_conf) {
        this.game_jump_conf = game_jump_conf;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Success only when result equals ERROR_CODE_SUCCESS (1); any other value, including the int
     * default 0, counts as failure.
     */
    public boolean isSuccess() {
        return result == Constants.ERROR_CODE_SUCCESS;
    }


    public static class GameJumpItemBean {

        private String conf_name;
        private String conf_key;
        private int function_type;
        private JumpDetailBean jump_detail;
        private List<JumpDetailBean> jump_rules;

        public String getConf_name() {
            return conf_name;
        }

        public void setConf_name(String conf_name) {
            this.conf_name = conf_name;
        }

        public String getConf_key() {
            return conf_key;
        }

        public void setConf_key(String conf_key) {
            this.conf_key = conf_key;
        }

        public int getFunction_type() {
            return function_type;
        }

        public void setFunction_type(int function_type) {
            this.function_type = function_type;
        }

        public JumpDetailBean getJump_detail() {
            // With no detail set, each call builds a fresh default JumpDetailBean that is not
            // stored. Changes to it are lost, and its pop_show reads 1.
            if (jump_detail == null) {
                return new JumpDetailBean();
            }
            return jump_detail;
        }

        public void setJump_detail(JumpDetailBean jump_detail) {
            this.jump_detail = jump_detail;
        }

        public List<JumpDetailBean> getJump_rules() {
            // Unlike getJump_detail, this stores the empty list, so items added to the returned
            // list stay on the bean.
            if (jump_rules == null){
                jump_rules = new ArrayList<>();
            }
            return jump_rules;
        }

        public void setJump_rules(List<JumpDetailBean> jump_rules) {
            this.jump_rules = jump_rules;
        }

        @Override
        public String toString() {
            // Reads the detail through getJump_detail, so a null detail prints as default values;
            // jump_rules is not printed.
            return "GameJumpItemBean{" +
                    "conf_name='" + conf_name + '\'' +
                    ", conf_key='" + conf_key + '\'' +
                    ", function_type=" + function_type +
                    ", jump_detail=" + getJump_detail().toString() +
                    '}';
        }


        public static class JumpDetailBean implements Parcelable {
            private int jump_type;
            private String jump_link;
            private String image_link;
            private String jump_rule_name;

            /**
             * Defaults to 1, so isPopShow is true unless another value is set or read from a
             * parcel.
             */
            private int pop_show = 1;

            /**
             * A positive count makes isExposureLimit true, and zero or a negative count makes it
             * false; for example 3 gives true and 0 gives false.
             */
            private int jump_times_per_day;

            public JumpDetailBean() {
            }

            /**
             * Reads the fields in the same order that writeToParcel writes them. Both must change
             * together, or the fields will read each other's values.
             */
            protected JumpDetailBean(Parcel in) {
                jump_type = in.readInt();
                jump_link = in.readString();
                image_link = in.readString();
                jump_rule_name = in.readString();
                pop_show = in.readInt();
                jump_times_per_day = in.readInt();
            }

            public int getJump_type() {
                return jump_type;
            }

            public void setJump_type(int jump_type) {
                this.jump_type = jump_type;
            }

            public String getJump_link() {
                return jump_link;
            }

            public void setJump_link(String jump_link) {
                this.jump_link = jump_link;
            }

            public String getImage_link() {
                return image_link;
            }

            public void setImage_link(String image_link) {
                this.image_link = image_link;
            }

            public String getJump_rule_name() {
                return jump_rule_name;
            }

            public void setJump_rule_name(String jump_rule_name) {
                this.jump_rule_name = jump_rule_name;
            }

            public int getPop_show() {
                return pop_show;
            }

            public void setPop_show(int pop_show) {
                this.pop_show = pop_show;
            }

            public boolean isPopShow() {
                return pop_show == 1;
            }

            /**
             * Returns jump_times_per_day under a different name.
             */
            public int getJump_count() {
                return jump_times_per_day;
            }

            public boolean isExposureLimit() {
                return jump_times_per_day > 0;
            }

            @Override
            public String toString() {
                return "JumpDetailBean{" +
                        "jump_type=" + jump_type +
                        ", jump_link='" + jump_link + '\'' +
                        ", image_link='" + image_link + '\'' +
                        ", jump_rule_name='" + jump_rule_name + '\'' +
                        ", pop_show='" + pop_show + '\'' +
                        '}';
            }

            /**
             * Parcelable needs this to rebuild single beans and arrays from a parcel.
             */
            public static final Creator<JumpDetailBean> CREATOR = new Creator<JumpDetailBean>() {
                @Override
                public JumpDetailBean createFromParcel(Parcel in) {
                    return new JumpDetailBean(in);
                }

                @Override
                public JumpDetailBean[] newArray(int size) {
                    return new JumpDetailBean[size];
                }
            };

            /**
             * Returns 0 because no file descriptors are written.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel parcel, int i) {
                parcel.writeInt(jump_type);
                parcel.writeString(jump_link);
                parcel.writeString(image_link);
                parcel.writeString(jump_rule_name);
                parcel.writeInt(pop_show);
                parcel.writeInt(jump_times_per_day);
            }
        }
    }
}
