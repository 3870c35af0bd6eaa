-- Schema of the GDCP database on PostgreSQL (the Oracle stand-in, see README).
-- Loads again and again on the same database:
--   psql -h 127.0.0.1 -U postgres -d test -v ON_ERROR_STOP=1 -f conf/schema.sql
-- A procedure's out parameter 1 is a cursor: {call p(?,...)} through stubs.oracle.OracleOnPostgresDriver.

-- MML catalogue (MMLCmdSyntaxMgr)
DROP TABLE IF EXISTS tcps_comm_mmlcmdparam;
DROP TABLE IF EXISTS tcps_comm_mmlcmd;
CREATE TABLE tcps_comm_mmlcmd (
    cmd_id        integer PRIMARY KEY,
    svr_type      integer NOT NULL,
    cmd_body      varchar(100) NOT NULL,
    cmd_name      varchar(200),
    jar_file      varchar(200),
    handler_class varchar(200),
    handle_func   varchar(100)
);
CREATE TABLE tcps_comm_mmlcmdparam (
    cmd_id            integer NOT NULL REFERENCES tcps_comm_mmlcmd (cmd_id) ON DELETE CASCADE,
    param_ename       varchar(50) NOT NULL,
    param_cname       varchar(200),
    is_required       integer NOT NULL DEFAULT 0,
    param_regexpr     varchar(200),
    optional_values   varchar(500),
    is_case_sensitive boolean NOT NULL DEFAULT false,
    PRIMARY KEY (cmd_id, param_ename)
);

CREATE OR REPLACE FUNCTION pcps_comm_mmlcmd_s(OUT p_cur refcursor, IN p_svr_type integer) AS $$
BEGIN
    OPEN p_cur FOR
        SELECT cmd_id, cmd_body, cmd_name, jar_file, handler_class, handle_func
          FROM tcps_comm_mmlcmd WHERE svr_type = p_svr_type ORDER BY cmd_id;
END $$ LANGUAGE plpgsql;

CREATE OR REPLACE FUNCTION pcps_comm_mmlcmdparam_s(OUT p_cur refcursor, IN p_cmd_id integer) AS $$
BEGIN
    OPEN p_cur FOR
        SELECT param_ename, param_cname, is_required, param_regexpr, optional_values, is_case_sensitive
          FROM tcps_comm_mmlcmdparam WHERE cmd_id = p_cmd_id ORDER BY param_ename;
END $$ LANGUAGE plpgsql;

-- System parameters (ParamUtil)
DROP TABLE IF EXISTS tcpst_params;
CREATE TABLE tcpst_params (
    recid     bigserial PRIMARY KEY,
    gcode     varchar(50) NOT NULL,
    mcode     varchar(50),
    mname     varchar(200),
    otherdata varchar(1000),
    memo      varchar(500)
);

-- Index of archived files (archive DBWriter); the cursor's row 1 holds the inserted row count
DROP TABLE IF EXISTS tcpp_rt_traveldata;
CREATE TABLE tcpp_rt_traveldata (
    data_key    varchar(100) NOT NULL,
    sn          integer NOT NULL,
    file_name   varchar(500) NOT NULL,
    data_offset integer NOT NULL,
    data_len    integer NOT NULL,
    create_time timestamp NOT NULL DEFAULT now()
);

CREATE OR REPLACE FUNCTION pcpp_rt_traveldata_i(OUT p_cur refcursor, IN p_key varchar, IN p_sn integer,
        IN p_file_name varchar, IN p_offset integer, IN p_len integer) AS $$
DECLARE
    n integer;
BEGIN
    INSERT INTO tcpp_rt_traveldata (data_key, sn, file_name, data_offset, data_len)
        VALUES (p_key, p_sn, p_file_name, p_offset, p_len);
    GET DIAGNOSTICS n = ROW_COUNT;
    OPEN p_cur FOR SELECT n AS status;
END $$ LANGUAGE plpgsql;

-- MML catalogue seed rows: the server operations, config and queue commands of
-- com.renvador.common.mml.MMLHandler for server type SC (1); jar_file empty runs MMLHandler
INSERT INTO tcps_comm_mmlcmd (cmd_id, svr_type, cmd_body, cmd_name, jar_file, handler_class, handle_func) VALUES
    (601, 1, 'STOP SERVER',     '停止服务',         NULL, 'com.renvador.common.mml.MMLHandler', 'stopServer'),
    (602, 1, 'CREATE SNAPSHOT', '创建快照',         NULL, 'com.renvador.common.mml.MMLHandler', 'createSnapshot'),
    (603, 1, 'SHOW PARAMETER',  '查询服务参数',     NULL, 'com.renvador.common.mml.MMLHandler', 'showParameter'),
    (604, 1, 'LST CONFIG',      '查询配置类型',     NULL, 'com.renvador.common.mml.MMLHandler', 'listConfigType'),
    (605, 1, 'DSP CONFIG',      '显示配置',         NULL, 'com.renvador.common.mml.MMLHandler', 'dispConfig'),
    (606, 1, 'REF CONFIG',      '刷新配置',         NULL, 'com.renvador.common.mml.MMLHandler', 'refConfig'),
    (607, 1, 'DSP QUEUE',       '显示队列状态',     NULL, 'com.renvador.common.mml.MMLHandler', 'dispQueue');
INSERT INTO tcps_comm_mmlcmdparam (cmd_id, param_ename, param_cname, is_required, param_regexpr, optional_values, is_case_sensitive) VALUES
    (605, 'TYPE', '配置类型', 1, '[A-Za-z0-9_]+', NULL, false),
    (606, 'TYPE', '配置类型', 1, '[A-Za-z0-9_]+', NULL, false);
