package app.callback;

import Mj.m_2;

import app.event.ActionEvent;

import m.L_2;
import m.Q_2;

/**
 * Single abstract method, so implementations can be given as lambdas.
 */
public interface ActionEventListener {
    @L_2
    void onEvent(final @m_2 @Q_2 ActionEvent actionEvent);
}
