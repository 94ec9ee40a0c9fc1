/*
 * Stores a password and other named string values, each kept separately per login.
 */
package com.ralrorel.engine.interfaces;

public interface ISecurityStorage {
    void setPassword(String login, String password);
    String getPassword(String login);

    void setData(String login, String data_key, String data);
    String getData(String login, String data_key);
}
