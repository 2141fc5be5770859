package app.callback;

import Mj.m_2;

import app.event.CampaignEvent;

import m.L_2;
import m.Q_2;

/**
 * Single abstract method, so implementations can be given as lambdas.
 */
public interface CampaignEventListener {
    @L_2
    void onEvent(@m_2 @Q_2 final CampaignEvent campaignEvent);
}
