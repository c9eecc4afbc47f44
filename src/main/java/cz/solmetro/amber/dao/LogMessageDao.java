package cz.solmetro.amber.dao;

import cz.solmetro.amber.entities.LogMessage;

/**
 * The log is written often and read rarely, so its rows are not cached.
 */
public class LogMessageDao extends SfaDao<LogMessage> {
    public LogMessageDao() {
        super(LogMessage.class, false);
    }
}
