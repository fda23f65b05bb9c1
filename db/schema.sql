/* Schema of the database c:/db/as.fdb that db_client works on; db/setup.sh runs it once. */
CREATE TABLE PERSON (
    NAME VARCHAR(64),
    TEL INTEGER,
    ADRESS VARCHAR(64)
);

/* An advert, whether it is paid, and the last day of its publication. */
CREATE TABLE ADVERT (
    PAID BOOLEAN,
    END_DATE DATE
);

SET TERM ^ ;
/* Makes every paid advert whose last day of publication has passed unpaid. */
CREATE PROCEDURE CHECK_PAID
AS
BEGIN
    UPDATE ADVERT SET PAID = FALSE WHERE PAID AND END_DATE < CURRENT_DATE;
END^
SET TERM ; ^
