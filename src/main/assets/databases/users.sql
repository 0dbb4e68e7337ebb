-- Users database of the game (assets/databases/users.db, built from this file with
--   sqlite3 users.db < users.sql
-- ConfigManager: cm_users_db_name = users.db, cm_users_db_version = 3 (PRAGMA user_version below,
-- so UsersDbHelper neither upgrades nor downgrades it). It must hold exactly one CURRENT = 'y' user:
-- the migration (UserDao.getCurrentUser) reads that row on every fresh install; its HINTS become the
-- starting hints. It holds no content tables: the content database is attached as CONTENT and its
-- tables are found by their plain names.
PRAGMA user_version = 3;
BEGIN TRANSACTION;

CREATE TABLE USERS (UID INTEGER PRIMARY KEY, LEVEL INTEGER DEFAULT 1, SCORE INTEGER DEFAULT 0,
  TIME_ZONE INTEGER DEFAULT 0, TIME_ADD INTEGER DEFAULT 0, TIME_LAST_VISIT INTEGER DEFAULT 0,
  LOGOS_GUESSED INTEGER DEFAULT 0, HINTS INTEGER DEFAULT 0, FULL_NAME TEXT, FIRST_NAME TEXT, GENDER TEXT,
  PERMISSION TEXT, LOCALE TEXT, COUNTRY TEXT, CURRENT TEXT);
CREATE TABLE ANSWER (UID INTEGER NOT NULL, PID INTEGER NOT NULL, LID INTEGER NOT NULL, PRIMARY KEY (UID, LID));
CREATE TABLE HINTS (UID INTEGER NOT NULL, PID INTEGER NOT NULL, LID INTEGER NOT NULL, HINTS INTEGER DEFAULT 0,
  CLUES INTEGER DEFAULT 0, PRIMARY KEY (UID, LID));
CREATE TABLE USERS_GOOGLE (UID INTEGER NOT NULL, GUID TEXT NOT NULL, PRIMARY KEY (UID, GUID));

INSERT INTO USERS (UID, LEVEL, SCORE, TIME_ZONE, TIME_ADD, TIME_LAST_VISIT, LOGOS_GUESSED, HINTS, FULL_NAME,
  FIRST_NAME, GENDER, PERMISSION, LOCALE, COUNTRY, CURRENT)
  VALUES (1, 1, 0, 0, 0, 0, 0, 20, '', '', '', '', 'en_US', '', 'y');

COMMIT;
