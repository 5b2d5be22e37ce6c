/*
 * Result of getMyPage, gathering the profile, order counts, income sums and the urls of the
 * related pages. Most counts and sums arrive as strings and must be parsed before any arithmetic.
 * Only level, userId and the team list are typed otherwise.
 */
package com.ixbetec.creatorpkg.model.bean;

import java.io.Serializable;
import java.util.List;

public class UserBean implements Serializable {

    public String todaySum;
    public String nextLevel;
    public String allOrderNum;
    public String sum;
    public String inviteCode;
    public String helpUrl;
    public String myFundUrl;
    public String city;
    public String centreUrl;
    public String avatar;
    public String yesterdaySum;
    public String myIncomeUrl;
    public String myTeamUrl;
    public String waitReceiveNum;
    public String settleCount;
    public String myIncomeTodayUrl;
    public String myCompanyUrl;
    public String waitPayUrl;
    public String fundDetailUrl;
    public String fundSum;
    public String waitPayNum;
    public String teamNum;
    public int level;
    public String allOrderUrl;
    public String score;
    public String waitReceiveUrl;
    public String nick;
    public List<Team> team;
    public String myIncomeYesterdayUrl;
    public long userId;

    /**
     * One team member, holding just an avatar and a nickname.
     */
    public class Team implements Serializable {
        public String avatar;
        public String nick;
    }
}
