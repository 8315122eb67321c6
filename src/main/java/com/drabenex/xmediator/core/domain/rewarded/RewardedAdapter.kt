package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter

interface RewardListener {
    fun onEarnReward()
}

/**
 * A fullscreen ad that also tells rewardListener of an earned reward.
 */
abstract class RewardedAdapter : InterstitialAdapter() {
    var rewardListener: RewardListener? = null
}
