/*
 * Holds what the identity service returns: Token wraps just the access token, and UserMessage
 * carries user name, nickname, join date and claimsData, a list of per-client groups whose
 * cliamList holds claim type and value strings. Every field is private, with a getter but no
 * setter or constructor, so instances are filled reflectively, as Gson does, and the class offers
 * no way to change them afterwards. UserRepository keeps a Token of its own.
 */
package com.example.wholeprocess.Login;

import java.util.List;

/**
 * 身份服务返回的令牌及用户信息
 */
public class UserMessageModel {

    public static class Token {
        private String access_token;

        public String getAccess_token() {
            return access_token;
        }
    }

    public static class UserMessage {
        private String userName;
        private String nickName;
        private String joinDate;
        private List<ClaimsDataBean> claimsData;

        public String getUserName() {
            return userName;
        }

        public String getNickName() {
            return nickName;
        }

        public String getJoinDate() {
            return joinDate;
        }

        public List<ClaimsDataBean> getClaimsData() {
            return claimsData;
        }

        public static class ClaimsDataBean {
            private String client;
            private List<CliamListBean> cliamList;

            public String getClient() {
                return client;
            }

            public List<CliamListBean> getCliamList() {
                return cliamList;
            }

            public static class CliamListBean {
                private String claimType;
                private String claimValue;

                public String getClaimType() {
                    return claimType;
                }

                public String getClaimValue() {
                    return claimValue;
                }
            }
        }
    }
}
