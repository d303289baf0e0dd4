-- Rows the program reads by fixed id, and the first administrator to log in with:
-- company code SUPER, username admin, password admin123 (stored as PasswordHelper's SHA-1 digest).
-- Apply after Hibernate has created the schema; applying it again changes nothing.
INSERT INTO t_AppConfig (id, mailDebug, openHiddenFunction, showUpdatePrompt, mailHost, mailPort, mailFromEmail, mailFromName)
VALUES (1, false, false, false, '127.0.0.1', 3025, 'jchr@localhost', 'JC HR') ON CONFLICT (id) DO NOTHING;

INSERT INTO t_Role (id, chiName, engName, companyId, sensitiveInformationType, canConfirmed, deleteattendance, deleteleave, deleteot, deletepublicholiday, deletepunchcard, deleteroster, deletestaff, deleteworkatholiday, editattendance, editleave, editot, editpublicholiday, editpunchcard, editroster, editsalary, editstaff, editworkatholiday, readattendance, readleave, readot, readpublicholiday, readpunchcard, readreport, readreport_a1, readreport_a10, readreport_a11, readreport_a12, readreport_a2, readreport_a3, readreport_a4, readreport_a8, readreport_b1, readreport_b2, readroster, readsalary, readstaff, readworkatholiday)
VALUES (-1, '預設', 'Default', 0, 'ALL', 'YES', true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true) ON CONFLICT (id) DO NOTHING;

INSERT INTO t_Company (id, code, chiName, engName, status, staffQuota, userQuota, cutoffDate, createYear, attCalMethod, opena13report, openannualprofessionaltax, openattendance, openc4report, openleave, openot, openpublicholiday, openpunchcard, openreport, openroster, opensalary, openstaff, openworkatholiday)
VALUES (0, 'SUPER', '系統管理', 'System Administration', 'NORMAL', 0, 100, 0, 2026, 1, true, true, true, true, true, true, true, true, true, true, true, true, true) ON CONFLICT (id) DO NOTHING;

INSERT INTO t_User (id, company_id, username, digest, status, canConfirmed, deleteattendance, deleteleave, deleteot, deletepublicholiday, deletepunchcard, deleteroster, deletestaff, deleteworkatholiday, editattendance, editleave, editot, editpublicholiday, editpunchcard, editroster, editsalary, editstaff, editworkatholiday, readattendance, readleave, readot, readpublicholiday, readpunchcard, readreport, readreport_a1, readreport_a10, readreport_a11, readreport_a12, readreport_a2, readreport_a3, readreport_a4, readreport_a8, readreport_b1, readreport_b2, readroster, readsalary, readstaff, readworkatholiday)
SELECT nextval('user_sequence'), 0, 'admin', '+GW1NiOxIf007lQmx5Llwzr4wic=', 'NORMAL', 'YES', true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true, true
WHERE NOT EXISTS (SELECT 1 FROM t_User WHERE company_id = 0 AND username = 'admin');

-- The day off (code O), shared by every company's roster as RosterType.DAY_OFF_ID.
INSERT INTO t_RosterType (id, company_id, code, engName, chiName, startIgnore, endIgnore, startIgnore2, endIgnore2, endNextDate, startNextDate2, endNextDate2)
VALUES (0, 0, 'O', 'Day off', '休息', false, false, false, false, false, false, false) ON CONFLICT (id) DO NOTHING;

-- The leave types that the code reads by fixed id (LeaveType.AL_ID ... FL_ID); generated ids start above them.
INSERT INTO t_LeaveType (id, seq, code, chiName, engName) VALUES
(1, 1, 'AL', '年假', 'Annual Leave'), (2, 2, 'CL', '事假', 'Casual Leave'), (3, 3, 'CO', '補假', 'Compensatory Leave'),
(4, 4, 'MA', '婚假', 'Marriage Leave'), (5, 5, 'ML', '產假', 'Maternity Leave'), (6, 6, 'NP', '無薪假', 'No Pay Leave'),
(7, 7, 'OS', '其他', 'Others'), (8, 8, 'SL', '病假', 'Sick Leave'), (9, 9, 'WL', '工傷假', 'Work Injury Leave'),
(43676, 10, 'PL', '侍產假', 'Paternity Leave'), (97245, 11, 'BL', '恩恤假', 'Bereavement Leave'),
(97246, 12, 'FL', '家庭責任假', 'Family Responsibility Leave') ON CONFLICT (id) DO NOTHING;
SELECT setval('hibernate_sequence', 100000) WHERE (SELECT last_value FROM hibernate_sequence) < 100000;

-- RosterView (entity v_RosterView) is a view: each day's roster of a staff member whose roster type appends
-- a shift, with the number of special shifts that staff member already has that day. Hibernate first makes
-- an empty table of that name; it is replaced here.
DO $$ BEGIN
    IF EXISTS (SELECT 1 FROM pg_class WHERE relname = 'v_rosterview' AND relkind = 'r') THEN
        DROP TABLE v_rosterview CASCADE;
    END IF;
END $$;
CREATE OR REPLACE VIEW v_RosterView AS
SELECT r.id, r.date, r.staff_id, r.type_id,
       (SELECT count(*) FROM t_SpecialShift s WHERE s.staff_id = r.staff_id AND s.date = r.date)::int AS shiftNum
FROM t_Roster r JOIN t_RosterType t ON t.id = r.type_id
WHERE t.appendType_id IS NOT NULL;
