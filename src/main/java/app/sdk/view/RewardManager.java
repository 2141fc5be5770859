package app.sdk.view;

import java.util.HashSet;
import java.util.Set;

/**
 * The rewards the user has claimed in this session, by reward id; the claim itself reaches the
 * server with the click that carries the id.
 */
public class RewardManager {
    public static RewardManager instance;
    public final Set<String> claimedRewards = new HashSet<>();

    public static RewardManager getInstance() {
        if (instance == null) {
            instance = new RewardManager();
        }
        return instance;
    }

    /** True the first time a reward id is claimed. */
    public boolean claimReward(String userRewardId) {
        return userRewardId != null && claimedRewards.add(userRewardId);
    }
}
