-- 数据传输日志表，建在 bp.transfer-data.log-datasource 所指的数据源中
create table pub_transfer_data_log (
    id varchar(64) primary key,
    ts timestamp,
    creator_id varchar(64),
    begin_date timestamp,
    end_date timestamp,
    process_status integer,
    trigger_type integer,
    total_count integer,
    errmsg varchar,
    task_id varchar(64),
    last_time timestamp,
    task_name varchar(200),
    transfer_mode integer
);
