/*
 * Eight constants; their declaration order sets each ordinal and the order of values().
 */
package unnamed;

public enum NavDestination {
  SEARCH,
  DETAIL,
  TOC,
  READER,
  SOURCES,
  HISTORY,
  CACHED,
  CHANGE_SOURCE
}
