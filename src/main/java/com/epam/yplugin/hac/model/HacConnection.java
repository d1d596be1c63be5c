/*
 * Holds the host, username and password for one admin console connection; SolrService uses the
 * host as its Solr base URL and cache key, and sends the username and password as basic auth on
 * each request.
 */
package com.epam.yplugin.hac.model;

/**
 * Class is a data holder for a Hybris Administrator Console (HAC) connection.
 */
public class HacConnection {

  private String host;
  private String username;
  private String password;

  public HacConnection(String host, String username, String password) {
    this.host = host;
    this.username = username;
    this.password = password;
  }

  /**
   * The no-argument constructor leaves all three fields null until the setters are called.
   */
  public HacConnection() {

  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }
}
